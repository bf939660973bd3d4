/*
 * Combines two serialized stroke histories into one. Each input is loaded through
 * StrokeImageConverter.loadStrokeData and cut down to the operations after its last clear. The
 * second list is then appended to the first, with its delete indices shifted by the first list's
 * length so they still point at the same operations. The file-based overload counts stroke events
 * and refuses to write more than 16384. The list-returning overload falls back to the first
 * history whenever a later step fails.
 */
package jp.co.welrirel.strokedataconverter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import jp.co.welrirel.android.common.DbHistoryList;
import jp.co.welrirel.psnb.hwcanvas.Operation;
import jp.co.welrirel.psnb.hwcanvas.Stroke;

public class StrokeDataMerger {

    public static final int ERR_NONE = 0;
    public static final int ERR_FAILED = -1;
    public static final int ERR_INVALID_PARAM = -2;
    public static final int ERR_EVENT_OVERFLOW = -3;

    /**
     * Limit on the summed action counts of all valid stroke operations in the merged list: 16 *
     * 1024 = 16384.
     */
    private static final int MAX_NUMBER_OF_EVENTS = 16 * 1024;

    public static boolean isNullOrEmpty(String str){

        if (str == null || str.isEmpty()) {

            return true;
        }

        return false;
    }

     public int mergeStrokeDataFile(String inStrokeFile1,
                                    String inStrokeFile2,
                                    String outStrokeFile)
     throws FileNotFoundException, IOException, ClassNotFoundException{

        if (isNullOrEmpty(inStrokeFile1) || isNullOrEmpty(inStrokeFile2)
                 || isNullOrEmpty(outStrokeFile))
        {
            return ERR_INVALID_PARAM;
        }
        ArrayList<Operation> inList1 = getOperationList(StrokeImageConverter.loadStrokeData(inStrokeFile1));
        if(inList1==null){

            return ERR_FAILED;
        }

        ArrayList<Operation> inList2 = getOperationList(StrokeImageConverter.loadStrokeData(inStrokeFile2));
        if(inList2==null){

            return ERR_FAILED;
        }

        ArrayList<Operation> outList = mergeOperationList(inList1, inList2);
        if(outList==null){

            return ERR_FAILED;

        }

        int eventnum = 0;
            // Only valid stroke operations count, and each adds one event per entry in its action
            // list.
            for(int i=0;i<outList.size();i++){

                Operation op = outList.get(i);

                // type 0: stroke operation
                if(op.getType()==0){
                    if (op.isValid()) {
                        Stroke st = new Stroke(op.getStroke());
                        eventnum = eventnum + st.getActionList().size();
                    }
                }
            }


    if(eventnum > MAX_NUMBER_OF_EVENTS){

        return ERR_EVENT_OVERFLOW;
    }

    // Writing happens only after the event check passes, so an overflow never opens the output
    // file.
    saveStrokeData(outStrokeFile, outList);
    return ERR_NONE;
    }
 /**
  * Unlike the other overload, exceptions are caught here and never rethrown. A failure on the
  * first file yields null; a failure on the second file or in the merge yields the trimmed first
  * list alone.
  */
 public ArrayList<Operation> mergeStrokeDataFile(String inStudendFile, String inTeacherFile2){
    ArrayList<Operation> inList1 = null;
    ArrayList<Operation> inList2 = null;
    ArrayList<Operation> outList = null;

    if (isNullOrEmpty(inStudendFile) || isNullOrEmpty(inTeacherFile2))
    {
        return null;
    }

    try{
        inList1 = getOperationList(StrokeImageConverter.loadStrokeData(inStudendFile));
        if(inList1==null){

            return null;
        }

    }catch(Exception e){

        return inList1;
    }

    try{
        inList2 = getOperationList(StrokeImageConverter.loadStrokeData(inTeacherFile2));
        if(inList2==null){

            return inList1;
        }

        }catch(Exception e){

        return inList1;
    }

    try{
        outList = mergeOperationList(inList1, inList2);
        if(outList==null){

            return inList1;
        }else{
            return outList;
        }

    }catch(Exception e){

        return inList1;
    }
 }

    /**
     * Keeps only the operations after the last clear (type 1). For example, a clear at index 3
     * gives offset 4: operations 4 to the end are kept, and each delete index drops by 4 to match
     * the shorter list. With no clear, offset stays 0 and the whole list is copied.
     */
    private ArrayList<Operation> getOperationList(ArrayList<Operation> inList){

        if(inList==null){
            return null;
        }

        ArrayList<Operation> outList = new ArrayList<Operation>();
        Operation op;
        int offset = 0;

        for (int i=inList.size()-1;i>=0;i--){
            op = inList.get(i);
            // type 1: delete-all (clear) operation
            if(op.getType()==1){
                offset = i+1;
                break;
            }
        }
        for(int i=offset;i<inList.size();i++){
            op = inList.get(i);
            outList.add(op);
        }

        shiftDeletedOpIndex(outList, -offset);

        return outList;
    }

    /**
     * Changes the Operation objects in place, so the caller's lists see the new indices too.
     */
    private void shiftDeletedOpIndex(ArrayList<Operation> opList, int offset){

        if (opList == null) {
            return;
        }

        if(offset == 0){
            return;
        }

        Operation op;
        for (int i = 0; i < opList.size(); i++){
            op = opList.get(i);
            // type 2: delete operation
            if(op.getType()==2){
                op.setDeletedOperationIndex(op.getDeletedOperationIndex()+offset);
            }
        }
    }

     private ArrayList<Operation> mergeOperationList(ArrayList<Operation> inList1, ArrayList<Operation> inList2){

        if((inList1==null)||(inList2==null)){
            return null;
        }

        ArrayList<Operation> outList = new ArrayList<Operation>();

        // Example: if inList1 holds 5 operations, a delete in inList2 that pointed at its index 2
        // now points at 7, where that operation lands in outList.
        shiftDeletedOpIndex(inList2, inList1.size());

        outList.addAll(inList1);
        outList.addAll(inList2);

        return outList;
 }

    private void saveStrokeData(String strokePath, ArrayList<Operation> operationList)
        throws FileNotFoundException, IOException
    {

    DbHistoryList h = new DbHistoryList();
    h.setOpHistoryList(operationList);

    // Wraps the list in a DbHistoryList, the same top-level type that loadStrokeData reads back.
    try (FileOutputStream fos = new FileOutputStream(strokePath);
            ObjectOutputStream oos = new ObjectOutputStream(fos)) {
        oos.writeObject(h);
    }
    }
}
