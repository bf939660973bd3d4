package jp.co.welrirel.strokedataconverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welrirel.android.common.DbHistoryList;
import jp.co.welrirel.psnb.hwcanvas.Operation;
import jp.co.welrirel.psnb.hwcanvas.Position;
import jp.co.welrirel.psnb.hwcanvas.Stroke;

/**
 * Makes small histories for the tests and saves them as the canvas app does.
 */
public class TestHistory {

    /**
     * A stroke operation through the points x0, y0, x1, y1 …: pen down, moves, then pen up at the
     * last point.
     */
    public static Operation stroke(int mode, int direction, int color, float width, float... xy){
        Stroke st = new Stroke(mode, direction, color, width);
        for (int i = 0; i < xy.length; i += 2) {
            st.getActionList().add(i == 0 ? 0 : (i == xy.length - 2 ? 2 : 1));
            st.getPositionList().add(new Position(xy[i], xy[i + 1]));
        }
        return new Operation(0, st, 0);
    }

    public static Operation clear(){
        return new Operation(1, null, 0);
    }

    public static Operation delete(int index){
        return new Operation(2, null, index);
    }

    /**
     * Writes one DbHistoryList holding the operations to the file and returns its path.
     */
    public static String save(File file, Operation... ops) throws IOException {
        DbHistoryList h = new DbHistoryList();
        h.setOpHistoryList(new ArrayList<Operation>(Arrays.asList(ops)));
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(h);
        }
        return file.getPath();
    }
}
