import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import jp.co.welrirel.android.common.DbHistoryList;
import jp.co.welrirel.psnb.hwcanvas.Operation;
import jp.co.welrirel.psnb.hwcanvas.Position;
import jp.co.welrirel.psnb.hwcanvas.Stroke;
import jp.co.welrirel.strokedataconverter.StrokeDataMerger;
import jp.co.welrirel.strokedataconverter.StrokeImageConverter;

/**
 * Saves a small page history as the canvas app does, then draws it into a PNG and merges the file
 * with itself. Run after the build: java -cp target/classes example/StrokeExample.java OUTDIR
 */
public class StrokeExample {

    /** A stroke operation through the points x0, y0, x1, y1 …: pen down, moves, pen up. */
    private static Operation stroke(int inkMode, int inkColor, float inkWidth, float... xy){
        Stroke st = new Stroke(inkMode, 0, inkColor, inkWidth);
        for (int i = 0; i < xy.length; i += 2) {
            st.getActionList().add(i == 0 ? 0 : (i == xy.length - 2 ? 2 : 1));
            st.getPositionList().add(new Position(xy[i], xy[i + 1]));
        }
        return new Operation(0, st, 0);
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : ".");
        dir.mkdirs();

        // The canvas app's part: a pen, a marker and an eraser stroke, saved as a DbHistoryList.
        ArrayList<Operation> ops = new ArrayList<Operation>();
        ops.add(stroke(0, 0x1030c0, 8f, 100, 300, 300, 150, 500, 300, 700, 150, 900, 300));
        ops.add(stroke(2, 0xffe000, 40f, 100, 220, 900, 220));
        ops.add(stroke(1, 0, 30f, 500, 100, 500, 450));
        DbHistoryList history = new DbHistoryList();
        history.setOpHistoryList(ops);
        File page = new File(dir, "page.dat");
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(page))) {
            oos.writeObject(history);
        }

        // The library's part.
        File png = new File(dir, "page.png");
        boolean drawn = new StrokeImageConverter().convertertToPng(page.getPath(), png.getPath());
        System.out.println("convertertToPng: " + drawn + " -> " + png);

        File merged = new File(dir, "merged.dat");
        int result = new StrokeDataMerger().mergeStrokeDataFile(page.getPath(), page.getPath(),
                merged.getPath());
        System.out.println("mergeStrokeDataFile: " + result + " -> " + merged);
    }
}
