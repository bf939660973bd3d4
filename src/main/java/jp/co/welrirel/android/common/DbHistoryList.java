package jp.co.welrirel.android.common;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.welrirel.psnb.hwcanvas.Operation;

/**
 * The saved operation history of one canvas page, as the canvas app serializes it.
 */
public class DbHistoryList implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Operation> mOpHistoryList = new ArrayList<Operation>();

    public ArrayList<Operation> getOpHistoryList(){
        return mOpHistoryList;
    }

    public void setOpHistoryList(ArrayList<Operation> opHistoryList){
        mOpHistoryList = opHistoryList;
    }
}
