/*
 * Straightens and normalizes a handwriting sample held as a list of MyPoint. After setPoints,
 * computeParams averages the first and second halves of the points into two centroids, whose
 * connecting line gives the slope, angle and a base point, and records the highest- and lowest-Y
 * points. transform then uses that state to rotate every point about a pivot on that line, and
 * keeps the result only if it makes the bounding box flatter. normalize shifts the points in place
 * so the smallest coordinates become 2 and records width and height.
 */
package garlatia.handwriting.util;

import garlatia.handwriting.basicData.MyPoint;
import garlatia.handwriting.ui.HwEditPanel;

import java.util.ArrayList;

public class HwCoordinateTransform {
    private ArrayList<MyPoint> points;
    /**
     * Centroids appended by computeParams; the first and last entries define the slope.
     */
    private ArrayList<MyPoint> focuses = new ArrayList<MyPoint>();
    /**
     * Tilts beyond 45 degrees either way are left uncorrected by transform.
     */
    private final static double angleUpbound = Math.PI / 4;
    /**
     * Tilts under 5 degrees either way count as already level and are not rotated.
     */
    private final static double angleLowerbound = Math.PI / 36;
    private double angle;
    private double slope;
    /**
     * Mean of all points; used with slope to place the rotation pivot.
     */
    private MyPoint basePoint;
    /**
     * transform takes its pivot row from one of these two extremes, depending on the sign of
     * angle.
     */
    private MyPoint maxYPoint;
    private MyPoint minYPoint;
    private int width;
    private int height;
    private HwEditPanel editPanel;

    /**
     * 初始化，将角度、斜率、基准点和宽高重置为默认值
     */
    public void init() {
        // Leaves points and focuses as they are; clearPoints empties those.
        this.angle = 0;
        this.slope = 0;
        this.basePoint = null;
        this.maxYPoint = null;
        this.minYPoint = null;
        this.width = 0;
        this.height = 0;
    }

    /**
     * 确定矫正原点和旋转角度
     */
    public void computeParams() {
        if (this.points == null || this.points.size() == 0) {
            System.err.println("ERROR point is null: HwCoordinateTransform.computerParams()");
            return;
        }
        // Points are split into a first and second half by index, and each half yields one
        // centroid in focuses. Example: 10 points give halfSize 5, so centroids are taken after
        // points 5 and 10; 11 points give centroids of the first 5 and the last 6.
        final int size = this.points.size();
        final int halfSize = size / 2;
        int sumX = 0, sumY = 0, allX = 0, allY = 0;
        // Both extremes start at the first point so the loop needs only strict comparisons; on
        // ties the earliest point is kept.
        this.maxYPoint = this.points.get(0);
        this.minYPoint = this.maxYPoint;

        for (int n = 0; n < size; n++) {
            final MyPoint p = this.points.get(n);
            sumX+=p.getX();
            sumY+=p.getY();
            if (p.getY() > this.maxYPoint.getY()) this.maxYPoint = p;
            if (p.getY() < this.minYPoint.getY())  this.minYPoint = p;
            // With a single point halfSize is 0, so only the final check fires and one centroid is
            // made, which leaves slope and angle at zero below.
            if (n + 1 == halfSize || n + 1 == size) {
                final int count = n + 1 == halfSize ? halfSize : size - halfSize;
                final short x = (short) Math.round((float) sumX / count);
                final short y = (short) Math.round((float) sumY / count);
                this.focuses.add(new MyPoint(x, y, false));
                // Half sums are folded into running totals before being reset, so allX and allY
                // end as sums over every point.
                allX+=sumX; allY+=sumY;
                sumX = 0; sumY = 0;
            }
        }

        if (this.focuses.size() >= 2) {
            final short avgX = (short) Math.round((float) allX / size);
            final short avgY = (short) Math.round((float) allY / size);
            this.basePoint = new MyPoint(avgX, avgY, false);
            final int x1 = this.focuses.get(0).getX();
            final int y1 = this.focuses.get(0).getY();
            final int x2 = this.focuses.get(this.focuses.size() - 1).getX();
            final int y2 = this.focuses.get(this.focuses.size() - 1).getY();
            // Example: centroids (10,20) and (30,30) give slope 10/20 = 0.5 and angle about 0.464
            // radians. Equal X values make this double division infinite, giving an angle of pi/2.
            this.slope = (y2 - y1) / (double) (x2 - x1);
            this.angle = Math.atan(this.slope);
        } else {
            this.slope = 0;
            this.angle = 0;
        }
    }

    /**
     * 计算书写区域的高宽比
     */
    private float computeRatio(ArrayList<MyPoint> list) {
        if (list == null || list.size() == 0) {
            System.err.println("ERROR in HwCoordinateTransform.computeRatio(): list is null");
            return 1.0f;
        }
        // Height divided by width of the bounding box; transform compares it before and after
        // rotating.
        float ratio = (float) 1.0;
        final int size = list.size();
        int maxY = Integer.MIN_VALUE, maxX = Integer.MIN_VALUE,
                minY = Integer.MAX_VALUE, minX = Integer.MAX_VALUE;
        for (int n = 0; n < size; n++) {
            final MyPoint p = list.get(n);
            if (p.getX() > maxX) maxX = p.getX();
            if (p.getX() < minX) minX = p.getX();
            if (p.getY() > maxY) maxY = p.getY();
            if (p.getY() < minY) minY = p.getY();
        }
        ratio = (float) (maxY - minY) / (maxX - minX);
        return ratio;
    }

    /**
     * 根据斜率旋转坐标轴
     */
    public void transform() {
        if (this.points == null || this.points.size() == 0) {
            System.err.println("ERROR point is null: HwCoordinateTransform.transform()");
            return;
        } else if ((this.angle < angleLowerbound && this.angle > -angleLowerbound) ||
                    this.angle > angleUpbound || this.angle < -angleUpbound)
            return;

        // Ratio before rotation, compared at the end with the rotated ratio.
        final float r1 = computeRatio(this.points);
        final ArrayList<MyPoint> list = new ArrayList<MyPoint>();
        // Both branches rotate by minus angle, which lays the centroid line horizontal; they
        // differ only in the pivot row, the highest Y for a negative angle and the lowest Y
        // otherwise, with x0 where the fitted line crosses that row.
        if (this.angle < 0) {
            final int y0 = this.maxYPoint.getY();
            int x0 = (int) Math.round((y0 - this.basePoint.getY()) / this.slope + this.basePoint.getX());
            final float cos = (float) Math.cos(this.angle);
            final float sin = (float) Math.sin(-(this.angle));
            for (int n = 0; n < this.points.size(); n++) {
                final MyPoint p = this.points.get(n);
                final int deltaX = p.getX() - x0;
                final int deltaY = p.getY() - y0;
                final short x = (short) Math.round(deltaX * cos - deltaY * sin + x0);
                final short y = (short) Math.round( deltaY * cos + deltaX * sin + y0);
                // Stroke width and end flag are carried over to each new point.
                list.add(new MyPoint(x, y, p.getStrokeWidth(), p.isEnd()));
            }
        } else {
            final float cos = (float) Math.cos(this.angle);
            final float sin = (float) Math.sin(this.angle);
            final int y0 = this.minYPoint.getY();
            int x0 = (int) Math.round((y0 - this.basePoint.getY()) / this.slope + this.basePoint.getX());
            for (int n = 0; n < this.points.size(); n++) {
                final MyPoint p = this.points.get(n);
                final int deltaX = p.getX() - x0;
                final int deltaY = p.getY() - y0;
                // Example with angle 0.464 (cos 0.894, sin 0.447): offset (10,5) from the pivot,
                // which lies on the fitted line, maps to about (11.18, 0), so after rounding (11,
                // 0).
                final short x = (short) Math.round(deltaX * cos + deltaY * sin + x0);
                final short y = (short) Math.round(deltaY * cos - deltaX * sin + y0);
                list.add(new MyPoint(x, y, p.getStrokeWidth(), p.isEnd()));
            }
        }
        final float r2 = computeRatio(list);
        // Rotated points are adopted only when the height-to-width ratio dropped; otherwise points
        // stays unchanged.
        if (r1 > r2) {
            this.points = null;
            System.gc();
            this.points = list;
        }
    }

    /**
     * 清空points和所有焦点point
     */
    public void clearPoints() {
        if (this.points != null && this.points.size() > 0)
            this.points.clear();
        if (this.focuses != null && this.focuses.size() > 0)
            this.focuses.clear();
    }

    /**
     * 归一化坐标
     */
    public void normalize() {
        if (this.points == null || this.points.size() == 0) {
            System.err.println("normalize ERROR: HwCoordinateTransform.normalize()");
            return;
        }
        final int size = this.points.size();
        int minY = Integer.MAX_VALUE, minX = Integer.MAX_VALUE,
                maxY = Integer.MIN_VALUE, maxX = Integer.MIN_VALUE;
        for (int n = 0; n < size; n++) {
            final MyPoint p = this.points.get(n);
            if (p.getX() < minX) minX = p.getX();
            if (p.getY() < minY) minY = p.getY();
            if (p.getX() > maxX) maxX = p.getX();
            if (p.getY() > maxY) maxY = p.getY();
        }
        // Lowering the minimum by 2 puts every shifted coordinate at 2 or more, and width and
        // height become the span plus 5 and plus 6. Example: X from 100 to 140 gives minX 98,
        // width 45 and shifted X from 2 to 42.
        minX -= 2; minY -= 2;
        this.width = maxX - minX + 3;
        this.height = maxY - minY + 4;
        for (int n = 0; n < size; n++) {
            final MyPoint p = this.points.get(n);
            final int x = p.getX();
            final int y = p.getY();
            // Stroke-end points store their X negated; since shifted X is at least 2, such values
            // are at most -2 and never mistaken for ordinary points.
            if (p.isEnd()) p.setX((short) -(x - minX));
            else p.setX((short) (x - minX));
            // Points are changed in place, so any other holder of these MyPoint objects sees the
            // new values.
            p.setY((short) (y - minY));
        }
    }

    /**
     * Returns the current list, which after an adopted transform is a new list rather than the one
     * passed to setPoints.
     */
    public ArrayList<MyPoint> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<MyPoint> points) {
        this.points = points;
    }

    public ArrayList<MyPoint> getFocuses() {
        return focuses;
    }

    public void setFocuses(ArrayList<MyPoint> focuses) {
        this.focuses = focuses;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPanel(HwEditPanel panel) {
        this.editPanel = panel;
    }

    public HwEditPanel getPanel() {
        return editPanel;
    }
}
