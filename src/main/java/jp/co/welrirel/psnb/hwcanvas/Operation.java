package jp.co.welrirel.psnb.hwcanvas;

import java.io.Serializable;

/**
 * One step of a canvas history: type 0 draws a stroke, type 1 clears the page, and type 2
 * deletes the operation at the deleted operation index.
 */
public class Operation implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mType;
    private Stroke mStroke;
    private int mDeletedOperationIndex;

    public Operation(int type, Stroke stroke, int deletedOperationIndex){
        mType = type;
        mStroke = stroke;
        mDeletedOperationIndex = deletedOperationIndex;
    }

    public int getType(){
        return mType;
    }

    public Stroke getStroke(){
        return mStroke;
    }

    public int getDeletedOperationIndex(){
        return mDeletedOperationIndex;
    }

    public void setDeletedOperationIndex(int deletedOperationIndex){
        mDeletedOperationIndex = deletedOperationIndex;
    }

    /**
     * A stroke operation that holds no stroke is not valid; every other operation is.
     */
    public boolean isValid(){
        return mType != 0 || mStroke != null;
    }
}
