package garlatia.handwriting.segment;

import garlatia.handwriting.data.Picpixel;

import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a line image into runs of inked columns separated by blank columns, merges runs by
 * spacing and density, then stores one strip. All per-image state lives in fields.
 */
public class HwImageControl {
    
    private int imageWidth; // width of current input image
    
    private int imageHeight; // height of current input image
    
    private int[] imagePixels;
    
    private byte[][] bufferPixels;
    
    private int[] wordWidth;
    
    private int avgWidth; // Average Width of all segments of current line
    
    private int avgSpace; // Average White Space width of all segments of current line
    
    /**
     * averageWidth only ever lowers minSpace and raises maxSpace; init resets both for each image.
     */
    private int minSpace = Integer.MAX_VALUE;
    
    private int maxSpace = Integer.MIN_VALUE;
    
    private ArrayList<Integer> rightMargins; // right margin of all segments of current line
    
    private ArrayList<Integer> leftMargins; // left margin of all segments of current line
    
    private int[] slice; // recorde the segmentation positions
    
    public static int pictureNO = 0; // number of pictures stored so far
    
    public static int AfterSegpictureNO= 0;
    private int acceptedWordBlank = 20; // the max blank widtt between two segments
    
    private int acceptedWordWidth = 20; // the max width of a language word
    
    List<Picpixel> pictures;

    public void init(BufferedImage srcImage) {
        pictures=new ArrayList<Picpixel>();
        imageWidth = srcImage.getWidth();
        imageHeight = srcImage.getHeight();
        rightMargins = new ArrayList<Integer>();
        leftMargins = new ArrayList<Integer>();
        imagePixels = new int[imageWidth * imageHeight];
        bufferPixels = new byte[imageHeight][imageWidth];
        slice = new int[imageWidth];
        minSpace = Integer.MAX_VALUE;
        maxSpace = Integer.MIN_VALUE;
        try {
            PixelGrabber gb = new PixelGrabber(srcImage, 0, 0, imageWidth,
                    imageHeight, imagePixels, 0, imageWidth);
            // If interrupted, imagePixels stays all zero, so every pixel is treated as ink below.
            gb.grabPixels();
            gb = null;
        } catch (InterruptedException e) {
            System.err.println("抓取图像像素失败 in HwImageControl.init()");
        }
        for (int i = 0; i < imageHeight; i++) {
            for (int j = 0; j < imageWidth; j++) {
                // -1 is 0xFFFFFFFF, opaque white in the default ARGB model. Any other colour, even
                // near-white, counts as ink.
                if (imagePixels[i * imageWidth + j] == -1) {
                    bufferPixels[i][j] = 0;
                } else {
                    bufferPixels[i][j] = 1;
                }
            }
        }
    }
    
    /** coarse segmentation, that is the information in this stage
     *  may not be included all used in later*/
    private void coarseSegment() {
        int columnPixels[] = new int[imageWidth];
        for (int i = 0; i < imageWidth; i++) {
            columnPixels[i] = 0;
        }
        for (int i = 0; i < imageWidth; i++) {
            for (int j = 0; j < imageHeight; j++) {
                columnPixels[i] += bufferPixels[j][i];
            }
            // Marks the first blank column after an inked one, or the last column when it is
            // inked, so each mark closes one ink run.
            if ((i > 0) && (columnPixels[i] == 0)
                    && (columnPixels[i - 1] != 0)) {
                slice[i] = 1;
            }
            else {
                slice[i] = 0;
                if (i == (imageWidth - 1) && (columnPixels[i] != 0)) {
                    slice[i] = 1;
                }
            }
        }
        int count = 0;
        int start = 0;
        for (int i = 1; i < imageWidth; i++) {
            if (slice[i] == 1) {
                for (int j = start; j < i; j++) {
                    if (columnPixels[j] > 0) {
                        start = j;
                        break;
                    }
                }
                // A run is kept when its first ink column was found, so a one column wide run,
                // such as a vertical stroke, counts as well.
                if (columnPixels[start] > 0) {
                    {
                        leftMargins.add(count, start);
                        if (i == (imageWidth - 1)) {
                            rightMargins.add(count++, i);
                        }
                        else {
                            rightMargins.add(count++, i - 1);
                        }
                    }
                }
                start = i + 1;
            }
        }
    }
    
    /** The main function of segmentation, all the segmentation work
     * will be done  in this stage <br>
     * @param srcImage : the orginal image of current segment
     * @return : List of Picpixel 
     */
    public List<Picpixel> segmentation(BufferedImage srcImage) {
    	//it is to initialize
        init(srcImage);
        //it is to roghly segment according to the image
        coarseSegment();
        //combine the segmentation
        if (leftMargins.size() >= 3)
            mergeMoreTowWords();
        else
            mergeTwoWords();
       //handle the current line's segmentation and save the segmentation into hte List<Picpixel>
        store();
        rightMargins = null;
        leftMargins = null;
        imagePixels = null;
        bufferPixels = null;
        slice = null;
        wordWidth = null;
        acceptedWordBlank = 20;
        acceptedWordWidth = 20;
        return pictures;
    }
    
    /**
     *  when obtain two segmentations,this procedure attempt to merge them <br>
     */
    private void mergeTwoWords() {
        if (leftMargins.size() == 2) {
            int blank = leftMargins.get(1) - rightMargins.get(0);
            // With the default of 20 the limit is 16: right 30 and left 45 give a blank of 15,
            // which merges.
            if (blank <= acceptedWordBlank * 0.8) {
                leftMargins.remove(1);
                rightMargins.remove(0);
            }
        }
    }
    
    private void mergeMoreTowWords() {
        if (leftMargins.size() > 2)
            bySpace();
        // bySpace may leave two or fewer segments, and byDensity reads both i - 1 and i + 1.
        if (leftMargins.size() > 2)
            byDensity();
    }
    
    /** merging(the previous stage) segmentation according to the space information
     */
    private void bySpace() {
        averageWidth();// this procedure is used to initilize some useful
                        // infomation
        int minWordBlank = maxSpace < acceptedWordBlank ? (int) (avgSpace * 0.8)
                : acceptedWordBlank;
        int size = leftMargins.size();
        int i;
        //the procedure is to remove the noise in th segmentation
        for (i = 1; i < size - 1; i++, size = leftMargins.size()) {
            averageWidth();
            // These blanks are one more than averageWidth's gap count: right 10 and next left 15
            // give 5 here and 4 there.
            int leftBlank = leftMargins.get(i) - rightMargins.get(i - 1);
            int rightBlank = leftMargins.get(i + 1) - rightMargins.get(i);
            // Local variable that shadows the field minSpace, which stays untouched.
            int minSpace = minWordBlank;
            //merge segment i with the one on its left
            if (leftBlank < minSpace || wordWidth[i] < avgWidth) {
                int left = leftMargins.get(i);
                int right = rightMargins.get(i - 1);
                leftMargins.remove(i);
                rightMargins.remove(i - 1);
                i--;
                // Re-inserting the two removed margins undoes the merge, so a left merge only
                // sticks when the blank is at most acceptedWordBlank.
                if (leftBlank > acceptedWordBlank) {
                    leftMargins.add(++i, left);
                    rightMargins.add(i - 1, right);
                }
            }
            //merge segment i with the one on its right
            else if (rightBlank <= minSpace || wordWidth[i] < avgWidth) {
                int left = leftMargins.get(i + 1);
                int right = rightMargins.get(i);
                leftMargins.remove(i + 1);
                rightMargins.remove(i);
                i--;
                // Same undo rule as the left merge. Otherwise i steps back, so the merged segment
                // is checked again.
                if (rightBlank > acceptedWordBlank) {
                    i++;
                    leftMargins.add(i + 1, left);
                    rightMargins.add(i, right);
                }
            }
        }
        size = leftMargins.size();
        //this procedure is to merge what can combined at this time
        for (i = 1; i <= size - 2;) {
            averageWidth();
            int minSpace = acceptedWordBlank;
            int leftBlank = leftMargins.get(i) - rightMargins.get(i - 1);
            int rightBlank = leftMargins.get(i + 1) - rightMargins.get(i);
            if (leftBlank <= minSpace) {
                leftMargins.remove(i);
                rightMargins.remove(i - 1);
                i--;
                size = leftMargins.size();
            } else if (rightBlank <= minSpace) {
                leftMargins.remove(i + 1);
                rightMargins.remove(i);
                i--;
                size = leftMargins.size();
            }
            i++;
        }
        
        mergeTwoWords();
    }
    
    /** if two segmentations is too close, and the merged total width is still
     * less from the language word then we try to merge them
     */
    private void byDensity() {
        averageWidth();
        int size = leftMargins.size();
        int left, right;
        int[] dens = new int[size];
        for (int i = 1; i < size - 1;) {
            for (int k = 0; k < size; k++) {
                left = leftMargins.get(k);
                right = rightMargins.get(k);
                dens[k] = density(left, right, imageHeight);
            }
            int wordWidthOfLeft = rightMargins.get(i - 1)
                    - leftMargins.get(i - 1) + 1;
            int wordWidth = rightMargins.get(i) - leftMargins.get(i) + 1;
            int wordWidthOfRight = rightMargins.get(i + 1)
                    - leftMargins.get(i + 1) + 1;
            // Example: left width 25 and width 50 with a density ratio of 0.6 merge by the last
            // test, since 25 < 50 * 0.6 = 30.
            if (wordWidthOfLeft <= acceptedWordWidth
                    || (densRate(dens[i], dens[i - 1]) > 0.5 && wordWidth <= acceptedWordWidth)
                    || (densRate(dens[i], dens[i - 1]) > 0.5 && wordWidthOfLeft < wordWidth * 0.6)) {
                leftMargins.remove(i);
                rightMargins.remove(i - 1);
                i--;
                size = leftMargins.size();
            } else if (densRate(dens[i], dens[i + 1]) > 0.5
                    && wordWidth <= acceptedWordWidth) {
                leftMargins.remove(i + 1);
                rightMargins.remove(i);
                i--;
                size = leftMargins.size();
            }
            i++;
            averageWidth();
        }
    }
    
    /**
     * Computes the width of every segment, the average width, the average
     * space and the min/max space between segments <br>
     */
    private void averageWidth() {
        int size = leftMargins.size();
        if (size <= 0)
            return;
        wordWidth = new int[size];
        int addWidth = 0, spaces = 0, gap = 0;
        for (int i = 0; i < size; i++) {
            int right = rightMargins.get(i);
            int left = leftMargins.get(i);
            if (i < size - 1) {
                // The gap counts blank columns: right 10 and next left 15 give 4. Widths are
                // inclusive, so left 5 and right 10 give 6.
                gap = leftMargins.get(i + 1) - right - 1;
                spaces += gap;
                if (minSpace > gap)
                    minSpace = gap;
                if (maxSpace < gap)
                    maxSpace = gap;
            }
            wordWidth[i] = right - left + 1;
            addWidth += wordWidth[i];
        }
        // A single segment has no gap, and the divisor floor of 1 avoids dividing by zero. Integer
        // division truncates.
        avgSpace = spaces / (size - 1 > 0 ? size - 1 : 1);
        avgWidth = addWidth / size;
    }
    
    /**
     * ratio of the smaller density to the larger one
     */
    private float densRate(int d1, int d2) {
        // The result lies in [0, 1]. Both zero gives 0/0 = NaN, and NaN > 0.5 is false, so no
        // merge follows.
        if (d2 > d1)
            return d1 / (float) d2;
        else
            return d2 / (float) d1;
    }
    /**
     * number of foreground pixels between the columns left and right (inclusive)
     * in the first h rows
     */
    public int density(int left, int right, int h) {
        int dsy = 0;
        for (int i = 0; i < h; i++) {
            for (int j = left; j <= right; j++) {
                if (bufferPixels[i][j] == 1)
                    dsy++;
            }
        }
        return dsy;
    }
    
    /**
     * it is to store the whole row into linked list
     */
    private void store() {
        
        int size = leftMargins.size();
        AfterSegpictureNO = pictureNO;
        // A blank image has no segment, and nothing is stored. Merges only ever remove inner
        // margins, so these outer bounds are the ones coarseSegment found.
        if (size <= 0)
            return;
        int left = leftMargins.get(0);
        int right = rightMargins.get(size - 1);
        int wid = right - left + 1;
        //to create the the Picpixel
        Picpixel p = new Picpixel(wid, imageHeight, left);
        for (int m = 0; m < imageHeight; m++) {
            for (int j = 0; j < wid; j++) {
                // Copies the original ARGB values row by row: left 5 and right 24 give wid 20.
                p.addData(imagePixels[j + left + m * imageWidth]);
            }
        }
        pictures.add(p);
        pictureNO++;
    }
}
