/*
 * Tests the stroke data merger on two small histories saved through TestHistory, comparing each
 * merged list as a whole through describe. The tests expect each input trimmed to the operations
 * after its last clear, and the second input's delete indexes shifted by the first's trimmed
 * length. They also cover an empty path, input too large to merge, and the in-memory merge that
 * keeps only the first history when the second file is missing.
 */
package jp.co.welrirel.strokedataconverter;

import static jp.co.welrirel.strokedataconverter.TestHistory.clear;
import static jp.co.welrirel.strokedataconverter.TestHistory.delete;
import static jp.co.welrirel.strokedataconverter.TestHistory.save;
import static jp.co.welrirel.strokedataconverter.TestHistory.stroke;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.welrirel.psnb.hwcanvas.Operation;

public class StrokeDataMergerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final StrokeDataMerger mMerger = new StrokeDataMerger();

    /** Colour of each stroke, or -1 for a clear and -(2 + index) for a delete. */
    private static int[] describe(List<Operation> list){
        // Codes cannot clash here because every test colour is a small positive number: a stroke
        // of colour 3 gives 3, a clear gives -1, and a delete of index 0 gives -2.
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            Operation op = list.get(i);
            out[i] = op.getType() == 0 ? op.getStroke().getInkColor()
                    : op.getType() == 1 ? -1 : -(2 + op.getDeletedOperationIndex());
        }
        return out;
    }

    /** Strokes 1 and 2, a clear, then stroke 3 and a delete of stroke 3 (index 3, 0 after trimming). */
    private String first() throws Exception {
        return save(mFolder.newFile(), stroke(0, 0, 1, 2f, 0, 0, 5, 5), stroke(0, 0, 2, 2f, 0, 0, 5, 5),
                clear(), stroke(0, 0, 3, 2f, 0, 0, 5, 5), delete(3));
    }

    /** Stroke 4 and a delete of it (index 0, 2 after joining). */
    private String second() throws Exception {
        return save(mFolder.newFile(), stroke(0, 0, 4, 2f, 0, 0, 5, 5), delete(0));
    }

    @Test
    public void mergeFilesWritesBothTrimmedListsWithShiftedDeletes() throws Exception {
        File out = new File(mFolder.getRoot(), "out.dat");

        assertEquals(StrokeDataMerger.ERR_NONE, mMerger.mergeStrokeDataFile(first(), second(), out.getPath()));

        // Worked result: the first history keeps stroke 3 and its delete, re-indexed from 3 to 0
        // (coded -2); the second adds stroke 4 and its delete, 0 shifted by 2 to 2 (coded -4).
        assertArrayEquals(new int[] {3, -2, 4, -4},
                describe(StrokeImageConverter.loadStrokeData(out.getPath())));
        // An empty path counts as a bad parameter, not as an empty history.
        assertEquals(StrokeDataMerger.ERR_INVALID_PARAM, mMerger.mergeStrokeDataFile(first(), "", out.getPath()));
    }

    @Test
    public void mergeFilesRefusesMoreThan16384StrokeActionsAndWritesNothing() throws Exception {
        // 8193 points make 8193 actions, under 16384 in one file, but merging the file with itself
        // gives 16386, just over the limit.
        float[] xy = new float[2 * 8193];
        String big = save(mFolder.newFile(), stroke(0, 0, 1, 2f, xy));
        File out = new File(mFolder.getRoot(), "out.dat");

        assertEquals(StrokeDataMerger.ERR_EVENT_OVERFLOW, mMerger.mergeStrokeDataFile(big, big, out.getPath()));
        // On overflow no output file is left behind.
        assertFalse(out.exists());
    }

    @Test
    public void mergeStudentAndTeacherJoinsOrFallsBackToTheStudent() throws Exception {
        assertArrayEquals(new int[] {3, -2, 4, -4}, describe(mMerger.mergeStrokeDataFile(first(), second())));

        // With the second file missing, the result is the first history trimmed as above rather
        // than an error.
        assertArrayEquals(new int[] {3, -2},
                describe(mMerger.mergeStrokeDataFile(first(), mFolder.getRoot() + "/missing.dat")));
    }
}
