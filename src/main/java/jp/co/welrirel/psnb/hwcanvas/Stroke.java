package jp.co.welrirel.psnb.hwcanvas;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stroke: its ink settings and the parallel lists of actions (0 pen down, 1 move, 2 pen up)
 * and positions. Ink mode 0 is pen, 1 eraser and 2 marker; ink direction 1 is vertical, 2
 * horizontal and anything else free. The colour is an RGB int.
 */
public class Stroke implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mInkMode;
    private int mInkDirection;
    private int mInkColor;
    private float mInkWidth;
    private ArrayList<Integer> mActionList = new ArrayList<Integer>();
    private ArrayList<Position> mPositionList = new ArrayList<Position>();

    public Stroke(int inkMode, int inkDirection, int inkColor, float inkWidth){
        mInkMode = inkMode;
        mInkDirection = inkDirection;
        mInkColor = inkColor;
        mInkWidth = inkWidth;
    }

    /**
     * Copies the settings and the lists, so the copy's lists can change without touching the
     * original's.
     */
    public Stroke(Stroke stroke){
        this(stroke.mInkMode, stroke.mInkDirection, stroke.mInkColor, stroke.mInkWidth);
        mActionList.addAll(stroke.mActionList);
        mPositionList.addAll(stroke.mPositionList);
    }

    public ArrayList<Integer> getActionList(){
        return mActionList;
    }

    public ArrayList<Position> getPositionList(){
        return mPositionList;
    }

    public int getInkMode(){
        return mInkMode;
    }

    public int getInkDirection(){
        return mInkDirection;
    }

    public int getInkColor(){
        return mInkColor;
    }

    public float getInkWidth(){
        return mInkWidth;
    }
}
