/*
 * Renders a serialized operation history to images. loadStrokeData deserializes a DbHistoryList
 * through a class filter. Rendering finds the last clear, collects the indices named by the delete
 * operations after it, and replays the remaining stroke operations onto an ARGB canvas. Three
 * Paint objects (pen, eraser, marker) share that canvas's Graphics2D. savePng writes one final
 * image, while savePartPng writes one numbered PNG per step, showing the drawing as it grows.
 */
package jp.co.welrirel.strokedataconverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import jp.co.welrirel.android.common.DbHistoryList;
import jp.co.welrirel.psnb.hwcanvas.Operation;
import jp.co.welrirel.psnb.hwcanvas.Position;
import jp.co.welrirel.psnb.hwcanvas.Size;
import jp.co.welrirel.psnb.hwcanvas.Stroke;

public class StrokeImageConverter {
    /**
     * Canvas size used when no Size is passed: 1024 by 600.
     */
    private static final int DEFAULT_CANVAS_WIDTH = 1024;

    private static final int DEFAULT_CANVAS_HIGHT = 600;

    private static final int MAX_CANVAS_WIDTH = Integer.MAX_VALUE;
    private static final int MAX_CANVAS_HIGHT = Integer.MAX_VALUE;
    /**
     * Ink modes index the Paint array built by createPaints, so a stroke's mode must be 0, 1 or 2.
     */
    private static final int INK_MODE_PEN = 0;
    private static final int INK_MODE_ERASER = 1;
    private static final int INK_MODE_MARKER = 2;
    /**
     * These direction values lock a stroke to one axis in drawStroke; any other value leaves it
     * free.
     */
    private static final int INK_DIR_VERTICAL = 1;
    private static final int INK_DIR_HORIZONTAL = 2;

    private static final Size DEFAULT_CANVAS_SIZE
        = new Size(DEFAULT_CANVAS_WIDTH, DEFAULT_CANVAS_HIGHT);

    /**
     * Only classes under jp.co.welrirel and the java.lang and java.util packages may be deserialized.
     * The trailing !* rejects every other class.
     */
    private static final ObjectInputFilter STROKE_DATA_FILTER
        = ObjectInputFilter.Config.createFilter("jp.co.welrirel.**;java.lang.*;java.util.*;!*");

    public boolean convertertToPng(String strokeDataFileName
                                   , String pngFileName)
        throws FileNotFoundException, ClassNotFoundException
            , IOException{

        return convertertToPng(strokeDataFileName, pngFileName, DEFAULT_CANVAS_SIZE);
    }

    public boolean convertertToPng(String strokeDataFileName,
                                    String pngFileName,
                                    Size canvasSize)
        throws FileNotFoundException, ClassNotFoundException, IOException
    {
        // Returns false, without reading any file, when a name is empty or the canvas size is not
        // positive.
        if (StrokeDataMerger.isNullOrEmpty(strokeDataFileName)
                || StrokeDataMerger.isNullOrEmpty(pngFileName)) {
            return false;
        }

        if (canvasSize == null) {
            return false;
        }
        if ((canvasSize.getWidth() <= 0) || (canvasSize.getWidth() > MAX_CANVAS_WIDTH))
        {
            return false;
        }
        if ((canvasSize.getHeight() <= 0) || (canvasSize.getHeight() > MAX_CANVAS_HIGHT))
        {
            return false;
        }

        List<Operation> list = loadStrokeData(strokeDataFileName);

        return savePng(pngFileName, list, canvasSize);
    }

    public BufferedImage getBufferedImage(String strokeDataFileName,
                                Size canvasSize)
        throws FileNotFoundException, ClassNotFoundException, IOException
    {
        if (canvasSize == null) {
            return null;
        }
        if ((canvasSize.getWidth() <= 0) || (canvasSize.getWidth() > MAX_CANVAS_WIDTH))
        {
            return null;
        }
        if ((canvasSize.getHeight() <= 0)
                || (canvasSize.getHeight() > MAX_CANVAS_HIGHT))
        {
            return null;
        }

        // Unlike convertertToPng, the file name is not checked here; a null history gives a null
        // image.
        List<Operation> list = loadStrokeData(strokeDataFileName);
        BufferedImage bi = null;
        if(list != null){
            bi = createBufferedImage(list, canvasSize);
        }

        return bi;
    }

    public static final ArrayList<Operation> loadStrokeData(String strokePath)
    throws FileNotFoundException, ClassNotFoundException, IOException
    {
        try (FileInputStream fis = new FileInputStream(strokePath);
                BufferedInputStream bis = new BufferedInputStream(fis, 4096);
                ObjectInputStream ois = new ObjectInputStream(bis)
        ) {
            // The filter must be set before readObject; a class it rejects makes readObject throw
            // InvalidClassException.
            ois.setObjectInputFilter(STROKE_DATA_FILTER);
            // The file's top-level object must be a DbHistoryList; anything else fails this cast
            // with ClassCastException.
            DbHistoryList h = (DbHistoryList) ois.readObject();
            return h.getOpHistoryList();
        }
    }

    public boolean savePng(String pngFileName, List<Operation> list)
        throws IOException
    {
        return savePng(pngFileName, list, DEFAULT_CANVAS_SIZE);
    }

    public boolean savePng(String pngFileName, List<Operation> list, Size canvasSize)
        throws IOException
    {

        boolean ret = false;
        if (list != null) {
            // An empty list still produces a blank, fully transparent image of the canvas size.
            BufferedImage bi = createBufferedImage(list, canvasSize);
            if(bi != null){
                ImageIO.write(bi, "png", new File(pngFileName));
                ret = true;
            }
        }
        return ret;
    }

    public List<File> savePartPng(String pngFileName,
            List<Operation> list, int[] steps)
                    throws IOException
    {
        return savePartPng(pngFileName, list, steps, DEFAULT_CANVAS_SIZE);
    }
    /**
     * Steps are counts of operations, and each image covers all operations up to the running
     * total. For example, 10 operations with steps {3,4,5} give name_1.png for operations 0-2,
     * name_2.png for 0-6 and name_3.png for 0-9, then stop because the end is reached.
     */
    public List<File> savePartPng(String pngFileName,
            List<Operation> list,
            int[] steps,
            Size canvasSize)
                    throws IOException
    {
        List<File> imgList = new ArrayList<File>();
        // No files are written for an empty list, an empty step array, or a single step that
        // already covers the whole list.
        if(list == null
                || list.isEmpty()
                || steps == null
                || steps.length == 0
                || (steps.length == 1 && steps[0] >= list.size()))
        {
            return imgList;
        }
        BufferedImage bi = null;
        int factor = 1;

        int opIndex = list.size();
        Operation op = null;
        Paint[] paints = null;
        int i;
        int sIndex = 0;
        int eIndex = 0;

        int preStart = -1;
        int nowStart = 0;

        Set<Integer> allDeletedOpIndexSet = new HashSet<Integer>();
        List<Operation> slist = new ArrayList<Operation>(list.size());
        File imgFile = null;
        StringBuilder pngPath = new StringBuilder(pngFileName.length() + 10);
        pngPath.append(pngFileName);
        pngPath.append("_");
        int prefixLength = pngPath.length();

        int pngFileNum = 1;

        for (int step : steps) {
            sIndex = eIndex;
            eIndex = Math.min(sIndex + step, opIndex);

            slist.addAll(list.subList(sIndex, eIndex));
            // slist holds every operation taken so far, so its size is the running end index.
            eIndex = slist.size();
            nowStart = findLatestStartIndexAfterLastClear(list, eIndex);

            // Delete targets are gathered from this step's new operations, or from the last clear
            // if it falls inside the step, and they accumulate across steps.
            allDeletedOpIndexSet.addAll(
                    createAllDeletedOpIndexSet(list,
                            eIndex,
                            Math.max(nowStart, sIndex)));

            // If there is no new clear since the last image, the same canvas is reused and only
            // this step's operations are drawn on top. preStart starts at -1, so the first step
            // always takes the other branch.
            if (preStart == nowStart) {
                for (i = sIndex; i < eIndex; i++) {
                    op =  list.get(i);
                    if (!allDeletedOpIndexSet.contains(i)) {
                        drawStroke(paints, op, factor);
                    }
                }
            } else {

                // A new clear, or the first step, restarts on a blank canvas and replays
                // everything from the clear onward.
                bi = new BufferedImage(
                        canvasSize.getWidth(),
                        canvasSize.getHeight(),
                        BufferedImage.TYPE_INT_ARGB );
                paints = createPaints((Graphics2D) bi.getGraphics());
                preStart = nowStart;
                for (i = nowStart; i < eIndex; i++) {
                    op =  list.get(i);
                    if (!allDeletedOpIndexSet.contains(i)) {
                        drawStroke(paints, op, factor);
                    }
                }
            }
            // Cuts the path back to "name_" before appending the next number.
            pngPath.delete(prefixLength, pngPath.length());
            pngPath.append(pngFileNum++);
            pngPath.append(".png");
            imgFile = new File(pngPath.toString());
            ImageIO.write(bi, "png", imgFile);

            imgList.add(imgFile);

            if (eIndex == opIndex) {
                break;
            }
        }

        return imgList;
    }

    private BufferedImage createBufferedImage(List<Operation> list, Size canvasSize) {

        BufferedImage bufferedImage
            = new BufferedImage(
                    canvasSize.getWidth(),
                    canvasSize.getHeight(),
                    BufferedImage.TYPE_INT_ARGB );
        if(!list.isEmpty()) {
            // setOperationHistory always returns true, so this path never turns the image into
            // null.
            boolean ret = setOperationHistory(bufferedImage, list);
            if (!ret) {
                return null;
            }
        }

        return bufferedImage;
    }

    private boolean setOperationHistory(BufferedImage bufferedImage, List<Operation> opHistoryList)
    {

        boolean result = true;

        float factor = 1;

        int opIndex = opHistoryList.size();

        operateHistory((Graphics2D) bufferedImage.getGraphics(), opHistoryList, factor, opIndex);

        return result;
    }


    /**
     * Only operations before opIndex are replayed, and only those after the last clear below it.
     */
    private void operateHistory(Graphics2D graphic, List<Operation> opHistoryList, float factor, int opIndex) {

        Paint[] paints = createPaints(graphic);

        int start = findLatestStartIndexAfterLastClear(opHistoryList, opIndex);
        Operation op = null;
        Set<Integer> allDeletedOpIndexSet = createAllDeletedOpIndexSet(opHistoryList, opIndex, start);
        for (int i = start; i < opIndex; i++) {
            op = opHistoryList.get(i);
            if (!allDeletedOpIndexSet.contains(i)) {
                drawStroke(paints, op, factor);
            }
        }
    }
    private Paint[] createPaints(Graphics2D graphic) {
        // All three Paints draw on one graphics. Each applies its own hints, composite and stroke
        // at draw time, so switching ink mode between strokes needs no extra setup.
        Paint[] paints = new Paint[3];
        for (int i=0; i<paints.length; i++) {
            paints[i] = new Paint(graphic);
            paints[i].setDither(true);
            paints[i].setAntiAlias(true);
        }
        paints[INK_MODE_PEN].setXfermode(Paint.XFERMODE_SRC_OVER);
        paints[INK_MODE_PEN].setStrokeJoin(Paint.JOIN_ROUND);
        paints[INK_MODE_PEN].setStrokeCap(Paint.CAP_ROUND);

        // CLEAR resets every pixel the eraser covers to transparent.
        paints[INK_MODE_ERASER].setXfermode(Paint.XFERMODE_CLEAR);
        paints[INK_MODE_ERASER].setStrokeJoin(Paint.JOIN_ROUND);
        paints[INK_MODE_ERASER].setStrokeCap(Paint.CAP_ROUND);

        // The marker blends at half alpha with DST_ATOP and draws bevelled, butt-ended lines
        // without antialiasing.
        paints[INK_MODE_MARKER].setXfermode(Paint.XFERMODE_DST_ATOP);

        paints[INK_MODE_MARKER].setStrokeJoin(Paint.JOIN_BEVEL);
        paints[INK_MODE_MARKER].setStrokeCap(Paint.CAP_BUTT);
        paints[INK_MODE_MARKER].setAntiAlias(false);
    return paints;
    }

    /**
     * Returns the index just after the last clear below opIndex, or 0 when there is none; for
     * example, a clear at 4 gives 5.
     */
    private int findLatestStartIndexAfterLastClear(List<Operation> opHistoryList, int opIndex){
        int start = 0;
        Operation op = null;
        for (int i = opIndex - 1; i >= 0; i--)
        {
            op = opHistoryList.get(i);
            // type 1: delete-all (clear) operation
            if (op.getType() == 1)
            {
                start = i+1;
                break;
            }

        }
    return start;
    }

    /**
     * Collects the target indices of delete operations (type 2) in [start, opIndex); the targets
     * are absolute positions in the whole list.
     */
    private Set<Integer> createAllDeletedOpIndexSet(List<Operation> opHistoryList, int opIndex, int start) {
        Operation op = null;
        Set<Integer> allDeletedOpIndexSet = new HashSet<Integer>();
        for (int i = start; i < opIndex; i++) {
            op = opHistoryList.get(i);
            // type 2: delete operation
            if (op.getType() == 2) {
                allDeletedOpIndexSet.add(op.getDeletedOperationIndex());
            }
        }
    return allDeletedOpIndexSet;
    }


    private void drawStroke(Paint[] paints, Operation op, float factor) {
        // only stroke operations (type 0) are drawn
        if (op.getType() != 0) {
            return;
        }
        int action, direction;
        Position pos;
        Stroke st = new Stroke( op.getStroke());
        float
            x=0,
            y=0,
            eX=0,
            eY=0,
            mX=0,
            mY=0,
            sX=0,
            sY=0;
        direction = st.getInkDirection();
        int mode = st.getInkMode();
        // The stroke's mode picks the Paint, and that Paint's color and width are reset for every
        // stroke.
        paints[mode].setColor(new Color(st.getInkColor()));
        paints[mode].setStrokeWidth(st.getInkWidth()*factor);
        for (int j = 0; j < st.getActionList().size(); j++) {
            action = st.getActionList().get(j);
            pos = st.getPositionList().get(j);
            x = pos.getX() * factor;
            y = pos.getY() * factor;
            switch(action){
                // pen down
                case 0:
                    // Pen down marks a dot (except with the marker) and starts both the curve
                    // anchor and the previous point here.
                    if(mode != INK_MODE_MARKER){
                        paints[mode].drawLine(x, y,x, y);
                    }
                    mX = x;
                    sX = x;
                    mY = y;
                    sY = y;
                    break;
                // pen move
                case 1:
                    // A vertical stroke keeps x at the previous point, and a horizontal one keeps
                    // y.
                    switch(direction)
                    {
                        case INK_DIR_VERTICAL:
                            x = mX;
                            break;
                        case INK_DIR_HORIZONTAL:
                            y = mY;
                            break;
                        default:
                            break;
                    }
                    // Except with the marker, each move draws a quadratic curve from the last
                    // midpoint, bent toward the previous point, to the new midpoint. For example,
                    // sX=0, mX=10 and x=20 give eX=15: a curve from 0 to 15 with control point 10.
                    eX = (x + mX) / 2;
                    eY = (y + mY) / 2;
                    if(mode == INK_MODE_MARKER){
                        paints[mode].drawLine(mX, mY, x,  y);
                    }else{
                        paints[mode].drawQuad(sX, sY,mX, mY, eX, eY);
                    }
                    sX = eX;
                    sY = eY;
                    mX = x;
                    mY = y;
                    break;
                // pen up
                case 2:
                    switch(direction)
                    {
                        case INK_DIR_VERTICAL:
                            x = mX;
                            break;
                        case INK_DIR_HORIZONTAL:
                            y = mY;
                            break;
                        default:
                            break;
                    }
                    if(mode == INK_MODE_MARKER){
                            paints[mode].drawLine(mX, mY, x,  y);
                    }else{
                        // Pen up closes the gap from the last midpoint to the final point with a
                        // straight line.
                        paints[mode].drawLine(sX, sY, x,  y);
                    }
                    break;
           }
        }
    }
}
