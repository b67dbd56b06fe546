/*
 * Renders handwriting ink. It collects pen points into a list and draws each new segment right
 * away, and it repaints stored point lists or data units onto a Graphics2D or into images,
 * including a 32 by 32 thumbnail. The single shared instance holds a base stroke width and its
 * upper and lower bounds, all set by setStrokeWidth. addPointAsWord and its helpers
 * modifyStartPoint, modifyStroke and modifyEndPoint read these values, so the width should be set
 * before points are added. Within a stroke, a point's width follows the spacing of its neighbours;
 * when the pen lifts, the stroke either just ends at its last point or gains a tapering tail. The
 * methods that repaint stored points share one rule: a segment joins a point to the next one, and
 * it is skipped when its first point ends a stroke or both points coincide.
 */
package garlatia.handwriting.ink;

import garlatia.handwriting.basicData.BasePoint;
import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.basicData.MyPoint;
import garlatia.handwriting.basicData.MyStroke;
import garlatia.handwriting.basicData.type.ImageUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.List;

public class DrawingTool {
    /**
     * Created on the first getInstance call; every caller gets this same object, so the width
     * fields below are shared by all of them.
     */
    private static DrawingTool tool = null;
    /**
     * Base width for new points; it stays zero until setStrokeWidth is called, and both bounds
     * stay zero with it.
     */
    private float strokeWidth;
    /**
     * Caps the widths produced by modifyStartPoint and by modifyStroke when a point grows wider.
     */
    private float upperboundWidth;
    /**
     * Floor for the widths that modifyStroke shrinks.
     */
    private float lowerboundWidth;
    /**
     * Largest number of tapering points modifyEndPoint appends.
     */
    private final int stopPointsNum = 5;
    /**
     * When the base width is at or below this value, strokes end without a taper.
     */
    private final float strokeWidthThreshold = 4f;

    private DrawingTool() {
    }

    // 获取单例
    public static DrawingTool getInstance() {
        // The second check inside the class lock keeps a caller that waited on the lock from
        // replacing an instance another caller has just made.
        if (tool == null) {
            synchronized (DrawingTool.class) {
                if (tool == null) {
                    tool = new DrawingTool();
                    return tool;
                }
            }
        }
        return tool;
    }
    // setting Graphics2D perfect
    public void setPrefectGraphics(Graphics2D g){
        // Turns on antialiasing with pure stroke geometry and quality interpolation;
        // setRenderingHints replaces every hint the Graphics2D held before.
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        rh.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        rh.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHints(rh);
    }
    // change list<MyPoint> to image,use myPoint's coordinate,forbid changing to perfectImage
    public BufferedImage myPointsToImage(int width,int height,List<MyPoint> list,float strokeWidth,Color color,boolean perfect){
        // The strokeWidth parameter is one fixed width for every segment; neither the field nor
        // each point's own width is used here.
        BufferedImage img = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();//如果硬要不进行抗锯齿处理 ,只不过这样可能会比较丑
        if (perfect) setPrefectGraphics(g);
        // A BasicStroke built from a width alone uses square caps and mitred joins, unlike the
        // round ends the other drawing methods use.
        g.setStroke(new BasicStroke(strokeWidth));
        g.setColor(color);
        // Paints every pixel white; TYPE_INT_RGB has no alpha, so the zero top byte of 0x00ffffff
        // has no effect.
        for(int x=0;x<width;x++){
            for(int y=0;y<height;y++){
                img.setRGB(x, y, 0x00ffffff);
            }
        }
        // With fewer than two points the loop does not run, and a blank white image is returned.
        int size = list.size();
        for (int i=0;i<size-1;i++){
            MyPoint p1 = list.get(i);
            MyPoint p2 = list.get(i+1);
            int x1 = p1.getX();
            int y1 = p1.getY();
            int x2 = p2.getX();
            int y2 = p2.getY();
            if(!p1.isEnd()&&(x1!= x2||y1!= y2))//这里不再设置线的宽度
                g.drawLine(x1,y1,x2,y2);
        }
        return img;
    }
    /* 设置线宽及其上下界 */
    public void setStrokeWidth(float width){
        // Passing the current width returns at once, so the bounds are recomputed only on a
        // change. For width 6 the bounds are 8 and 1; for width 9 they are 11 and 2; any width of
        // 3 or less gets a lower bound of 1.
        if (width == strokeWidth) return;
        strokeWidth = width;
        float low = strokeWidth/3;
        upperboundWidth = strokeWidth+2;
        lowerboundWidth =  low>1?low-1:1;
    }
    //根据时间间隔确定起始点宽度
    public void modifyStartPoint(MyPoint p){
        // The start width is half the base width plus one for each 16 of interval above 16, capped
        // at the upper bound. With base 6 (upper 8) and interval 48, rate 3 gives 3 + 2 = 5; an
        // interval of 16 or less leaves 3.
        float rate = p.getInterval()/(float)16;
        float width = strokeWidth/2;
        if (rate>1) width +=(rate-1);
        width = width>upperboundWidth?upperboundWidth:width;
        p.setStrokeWidth(width);
    }
    // 当加入了终点时候
    public void modifyEndPoint(List<MyPoint> list,Graphics2D g){
        int size = list.size();
        // With fewer than two points, nothing is marked or drawn.
        if(size<2) return;
        MyPoint p1 = list.get(size-2);
        MyPoint p2 = list.get(size-1);
        // A taper needs a last width above 2; with w below zero, a base width of 4 or less, or a
        // last point that starts its stroke (a tap, whose previous point ends the stroke before),
        // the stroke just ends.
        float w = p2.getStrokeWidth()-2;
        // 线宽小了的时候
        if(strokeWidth <= strokeWidthThreshold || w< 0 || p1.isEnd()){
            p2.setEnd(true);
            return;
        }
        //每个点的线宽减少幅度
        float dw = w/stopPointsNum;
        // 在原始线宽的基础上减少线宽
        for (int n=0;n<stopPointsNum;n++){
            // The last two entries are reread on each pass, so every new point lies one more (dx,
            // dy) step beyond the last one, and the taper continues the final segment in a
            // straight line.
            p1 = list.get(list.size()-2);//这个点可定不是终点
            p2 = list.get(list.size()-1);
            int x1 = p1.getX();
            int y1 = p1.getY();
            int x2 = p2.getX();
            int y2 = p2.getY();
            int dx = x2-x1;
            int dy = y2-y1;
            int x = x2 + dx;
            int y = y2 + dy;
            float width = p2.getStrokeWidth();
            // Extension stops before a coordinate would go negative, which can leave fewer than
            // five taper points.
            if (x<0||y<0) break;
            //刚开始线宽大一点,作为弧度
            MyPoint p = new MyPoint((short) x,(short)y,width-dw,false);
            // Each taper segment is drawn at once with the new, thinner width and round caps, so
            // the taper appears without a repaint.
            g.setStroke(new BasicStroke(p.getStrokeWidth(),BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            g.drawLine(x2,y2,x,y);
            list.add(p);
            p1 = p2;p2 = p;
        }
        // Marks whichever point is now last as the end of the stroke, whether the loop ran all
        // five steps or broke early.
        p2.setEnd(true);
    }
    public void modifyStroke(MyPoint p1,MyPoint p2,MyPoint p3){
        int x1 = p1.getX();
        int y1 = p1.getY();
        int x2 = p2.getX();
        int y2 = p2.getY();
        int x3 = p3.getX();
        int y3 = p3.getY();
        // d1 is the Euclidean gap from p1 to p2, and d2 the gap from p2 to p3.
        float d1 = (float) Math.pow((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2),0.5);
        float d2 = (float) Math.pow((x2-x3)*(x2-x3)+(y2-y3)*(y2-y3),0.5);
        // The ratio of the earlier gap to the later gap sets p2's width. For d1 = 20 and d2 = 10
        // the rate is 2, so the width grows by 1. A shrink takes off at most 0.475 per point. A
        // repeated point with d1 above zero gives an infinite rate, which the upper bound caps; a
        // pen held still (both gaps zero) keeps the width.
        float rate = d1/d2;
        // Testing d1 == d2 first catches two zero gaps; their 0/0 rate is NaN, which would fail
        // both comparisons and fall into the shrink branch.
        if (d1 == d2 || (rate >=0.95&&rate<=1.1)){
            p2.setStrokeWidth(p1.getStrokeWidth());
        } else if (rate>1.1){
            float delta = rate/2;
            float width = p1.getStrokeWidth()+delta;
            p2.setStrokeWidth(width>upperboundWidth?upperboundWidth:width);
        }else {
            //rate< 0.95
            float delta = rate/2;
            float width = p1.getStrokeWidth()-delta;
            p2.setStrokeWidth(width<lowerboundWidth?lowerboundWidth:width);
        }
    }
    /**
     * Handles one pen event and draws at most the newest segment, so the list passed in should
     * hold the points already drawn on g.
     */
    public void addPointAsWord(int x,int y,int color,float width,boolean end,short time,List<MyPoint> list,Graphics2D g){
        setPrefectGraphics(g);
        g.setColor(new Color(color));
        int size = list.size();
        // The new point starts at the base width field; modifyStroke resets that width when the
        // following point arrives.
        MyPoint newPoint = new MyPoint((short) x,(short)y,strokeWidth,end);
        newPoint.setColor(color);
        if (time>0)
            newPoint.setInterval(time);
        if (!end){
            // A first point, or one after an ended stroke, starts a new stroke. It gets a start
            // width when a positive interval is known, and nothing is drawn yet.
            if(size ==0 || list.get(size-1).isEnd()){
                if (time>0)
                    modifyStartPoint(newPoint);
                list.add(newPoint);
                return;
            }
            MyPoint p = list.get(size-1);
            // The second point in the list is joined using the first point's width unchanged,
            // since there is no earlier gap to compare.
            if(1==size){
                g.setStroke(new BasicStroke(p.getStrokeWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.drawLine(p.getX(),p.getY(),x,y);
                list.add(newPoint);
            }
            else {
                MyPoint p1 = list.get(size-2);
                if (p.isEnd()){
                    if (time>0)
                        modifyStartPoint(newPoint);
                    list.add(newPoint);
                    return;
                }
                // modifyStroke sets the previous point's width from the gaps on either side of it,
                // and that width then draws the segment to the new point.
                modifyStroke(p1,p,newPoint);
                g.setStroke(new BasicStroke(p.getStrokeWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.drawLine(p.getX(),p.getY(),x,y);
                list.add(newPoint);
            }
        }else {
            // A lift on an empty list is ignored, and the lift's own coordinates are never stored.
            if(size ==0){
                return;
            }
            // A negative time, or a last interval over 16, just ends the stroke; otherwise
            // modifyEndPoint may add and draw a taper.
            if (time<0||list.get(size-1).getInterval()>16)
                list.get(size-1).setEnd(true);
            else
                modifyEndPoint(list,g);
        }
    }

    public void drawInPanel(Graphics2D g,List<MyPoint> list){
        if (list==null || list.size()==0) return;
        // Painting starts in the first point's color.
        int color = list.get(0).getColor();
        g.setColor(new Color(color));
        setPrefectGraphics(g);
        int size = list.size();
        for (int i=0;i<size-1;i++){
            MyPoint p1 = list.get(i);
            MyPoint p2 = list.get(i+1);
            short x1 = p1.getX();
            short y1 = p1.getY();
            short x2 = p2.getX();
            short y2 = p2.getY();
            if(!p1.isEnd()&&(x1!= x2||y1!= y2)){
                g.setStroke(new BasicStroke(p1.getStrokeWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.drawLine(x1,y1,x2,y2);
            }
            // After a stroke's end point, the color switches to the next point's color, so each
            // stroke is repainted in its own color. No segment is drawn from the end point itself,
            // so the switch first shows on the next stroke's first segment.
            if (p1.isEnd()){
                int nextColor = p2.getColor();
                if(nextColor!=color){
                    g.setColor(new Color(nextColor));
                    color = nextColor;
                }
            }
        }
    }
    //在原有笔迹的基础之上进行偏移
    public void drawPerfectImage(DataUnit data,Graphics2D g,int rgb,short offsetX, short offsetY){
        setPrefectGraphics(g);
        g.setColor(new Color(rgb));
        List<BasePoint> list = data.getPoints();
        int size = list.size();
        for (int i=0;i<size-1;i++){
            BasePoint p1 = list.get(i);
            BasePoint p2 = list.get(i+1);
            // Coordinates are taken as absolute values and shifted by the offset; the short cast
            // wraps any sum above 32767.
            short x1 = (short) (Math.abs(p1.getX())+offsetX);
            short y1 = (short) (Math.abs(p1.getY())+offsetY);
            short x2 = (short) (Math.abs(p2.getX())+offsetX);
            short y2 = (short) (Math.abs(p2.getY())+offsetY);
            if(!p1.isEnd()&&(x1!= x2||y1!= y2)){
                g.setStroke(new BasicStroke(p1.getStrokeWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.drawLine(x1,y1,x2,y2);
            }
        }
    }
    // 把myPointsList转化成按各点线宽绘制的清晰笔迹.
    public BufferedImage myPointToPerfectImage(int width,int height,Color color,List<MyPoint> points){
        BufferedImage img = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // Fills the background white with fillRect instead of pixel by pixel, then gives each
        // segment its first point's own width with round caps.
        g.setColor(Color.WHITE);
        g.fillRect(0,0,width,height);
        g.setColor(color);
        setPrefectGraphics(g);
        int size = points.size();
        for (int i=0;i<size-1;i++){
            MyPoint p1 = points.get(i);
            MyPoint p2 = points.get(i+1);
            int x1 = p1.getX();
            int y1 = p1.getY();
            int x2 = p2.getX();
            int y2 = p2.getY();
            if(!p1.isEnd()&&(x1!= x2||y1!= y2)){
                g.setStroke(new BasicStroke(p1.getStrokeWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.drawLine(x1,y1,x2,y2);
            }
        }
        return img;
    }
    public void drawImageUnit(ImageUnit data, Graphics2D g,short offsetX, short offsetY){
        setPrefectGraphics(g);
        // Every segment of a stroke uses that stroke's single color and width, with the same
        // absolute-value and offset mapping as drawPerfectImage.
        int strokeSize = data.getStrokes().size();
        for(int index = 0; index < strokeSize; index++)
        {
            MyStroke stroke = data.getStrokes().get(index);
            int color = stroke.getColor();
            float strokeWidth = stroke.getStrokeWidth();
            g.setColor(new Color(color));
            List<BasePoint> list = stroke.getPoints();
            int size = stroke.getPoints().size();
            for (int i = 0; i < size - 1; i++) {
                BasePoint p1 = list.get(i);
                BasePoint p2 = list.get(i + 1);
                short x1 = (short) (Math.abs(p1.getX()) + offsetX);
                short y1 = (short) (Math.abs(p1.getY()) + offsetY);
                short x2 = (short) (Math.abs(p2.getX()) + offsetX);
                short y2 = (short) (Math.abs(p2.getY()) + offsetY);
                if (!p1.isEnd() && (x1 != x2 || y1 != y2)){
                    g.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
                    g.drawLine(x1,y1,x2,y2);
                }

            }
        }
    }

    /* 给定DataUnit类生成BufferedImage */
    public BufferedImage paintImageForDataUnit(DataUnit dataUnit){
        BufferedImage imageOfData = null;
        // A zero or negative width or height makes the BufferedImage constructor throw
        // IllegalArgumentException.
        int width = dataUnit.getWidth();
        int height = dataUnit.getHeight();
        BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) image.getGraphics();
        g.setColor(Color.darkGray);
        for(int x=0;x<width;x++) {
            for(int y=0;y<height;y++) {
                image.setRGB(x, y, 0x00ffffff);
            }
        }
        // Strokes are drawn black, 3 wide and without offset over the white background.
        drawImage(dataUnit,g);
        // The scale factors fit the full size into 32 by 32 without keeping the aspect ratio; a 64
        // by 128 unit gives sx 0.5 and sy 0.25.
        double sx = 32f/width;
        double sy = 32f/height;
        AffineTransform transform = AffineTransform.getScaleInstance(sx, sy);
        AffineTransformOp op = new AffineTransformOp(transform,AffineTransformOp.TYPE_BILINEAR);
        // Passing null as the destination makes filter create the output image itself.
        imageOfData = op.filter(image, null);//通过缩放变换获得大小为32*32的图
        image = null;
        op = null;
        return imageOfData;
    }

    /**
     * Applies the same hints as setPrefectGraphics inline, then draws every segment at a fixed
     * width of 3, whatever the points' own widths are.
     */
    private void drawImage(DataUnit data,Graphics2D g){
        g.setColor(Color.BLACK);
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        rh.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        rh.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHints(rh);
        List<BasePoint> list = data.getPoints();
        int size = list.size();
        for (int i=0;i<size-1;i++){
            BasePoint p1 = list.get(i);
            BasePoint p2 = list.get(i+1);
            short x1 = (short) Math.abs(p1.getX());
            short y1 = (short) Math.abs(p1.getY());
            short x2 = (short) Math.abs(p2.getX());
            short y2 = (short) Math.abs(p2.getY());
            if(!p1.isEnd()&& (x1!= x2||y1!= y2)){
                g.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.drawLine(x1,y1,x2,y2);
            }
        }
    }
}
