/*
 * Tests the static reader that returns the operations of a saved history as an ArrayList. One test
 * round-trips a stroke, a clear and a delete and checks each type, a point and the delete index;
 * the other covers an empty path, a missing file and an empty file. The open file descriptor
 * count, read through the Unix operating system bean, checks that a failed read leaves no file
 * open, so this test needs a Unix-like JVM.
 */
package jp.co.welrirel.strokelibrary;

import static jp.co.welrirel.strokedataconverter.TestHistory.clear;
import static jp.co.welrirel.strokedataconverter.TestHistory.delete;
import static jp.co.welrirel.strokedataconverter.TestHistory.save;
import static jp.co.welrirel.strokedataconverter.TestHistory.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.management.UnixOperatingSystemMXBean;

import jp.co.welrirel.psnb.hwcanvas.Operation;

public class StrokeLibraryExternalInterFaceTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void readStrokeDataReturnsTheSavedOperationsInOrder() throws Exception {
        String path = save(mFolder.newFile("page.dat"),
                stroke(0, 0, 0xff0000, 4f, 10, 10, 50, 50), clear(), delete(0));

        ArrayList<Operation> list = StrokeLibraryExternalInterFace.readStrokeData(path);

        assertEquals(3, list.size());
        assertEquals(0, list.get(0).getType());
        // X of the stroke's second point, (50, 50), shows the positions come back in their saved
        // order.
        assertEquals(50f, list.get(0).getStroke().getPositionList().get(1).getX(), 0f);
        assertEquals(1, list.get(1).getType());
        assertEquals(2, list.get(2).getType());
        assertEquals(0, list.get(2).getDeletedOperationIndex());
    }

    @Test
    public void readStrokeDataGivesNullForAnEmptyPathAndThrowsForAMissingOrEmptyFile() throws Exception {
        // An empty path gives null, while a missing file throws FileNotFoundException instead.
        assertNull(StrokeLibraryExternalInterFace.readStrokeData(""));
        assertThrows(FileNotFoundException.class, () ->
                StrokeLibraryExternalInterFace.readStrokeData(mFolder.getRoot() + "/missing.dat"));

        UnixOperatingSystemMXBean os =
                (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // Counted before the empty file is made, so a stream left open by the failed read would
        // raise the count checked at the end.
        long openFiles = os.getOpenFileDescriptorCount();
        String empty = mFolder.newFile("empty.dat").getPath();
        // A zero-length file holds no stream header, so reading it throws EOFException.
        assertThrows(EOFException.class, () -> StrokeLibraryExternalInterFace.readStrokeData(empty));
        assertEquals(openFiles, os.getOpenFileDescriptorCount());
    }
}
