/*
 * Tests the converter that draws a saved history into an image and writes it as PNG. Each test
 * saves operations through TestHistory, draws or converts them, and checks single pixels: an alpha
 * of 0, read as getRGB >>> 24, means nothing was drawn there, while RED or BLUE means fully opaque
 * ink. Covered are default and given sizes, refused names and sizes, loading, in-memory lists,
 * step snapshots, eraser and marker blending, delete and clear, ink direction, and the dithering
 * hint of Paint.
 */
package jp.co.welrirel.strokedataconverter;

import static jp.co.welrirel.strokedataconverter.TestHistory.clear;
import static jp.co.welrirel.strokedataconverter.TestHistory.delete;
import static jp.co.welrirel.strokedataconverter.TestHistory.save;
import static jp.co.welrirel.strokedataconverter.TestHistory.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.welrirel.psnb.hwcanvas.Operation;
import jp.co.welrirel.psnb.hwcanvas.Size;

public class StrokeImageConverterTest {

    /**
     * Opaque ARGB forms of the RGB colours the strokes are given, as getRGB returns them for fully
     * inked pixels.
     */
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final StrokeImageConverter mConverter = new StrokeImageConverter();

    /** A red pen line along y = 20 from x = 10 to x = 100. */
    private static Operation redLine(){
        // Pixel (60, 20) lies in the middle of this line, so it reads RED wherever the line is
        // drawn and not removed.
        return stroke(0, 0, 0xff0000, 6f, 10, 20, 50, 20, 100, 20);
    }

    private String saveFile(Operation... ops) throws Exception {
        return save(mFolder.newFile(), ops);
    }

    private BufferedImage draw(Operation... ops) throws Exception {
        return mConverter.getBufferedImage(saveFile(ops), new Size(120, 100));
    }

    @Test
    public void convertertToPngWritesTheStrokesAtTheDefaultOrGivenSize() throws Exception {
        String in = saveFile(redLine());
        File png = new File(mFolder.getRoot(), "page.png");

        assertTrue(mConverter.convertertToPng(in, png.getPath()));
        BufferedImage img = ImageIO.read(png);
        // With no size given the image is 1024 by 600.
        assertEquals(1024, img.getWidth());
        assertEquals(600, img.getHeight());
        assertEquals(RED, img.getRGB(60, 20));
        // Away from the line the background stays fully transparent.
        assertEquals(0, img.getRGB(60, 60) >>> 24);

        assertTrue(mConverter.convertertToPng(in, png.getPath(), new Size(200, 50)));
        img = ImageIO.read(png);
        assertEquals(200, img.getWidth());
        assertEquals(50, img.getHeight());
    }

    @Test
    public void convertertToPngRefusesAnEmptyNameOrAZeroSize() throws Exception {
        String in = saveFile(redLine());
        File png = new File(mFolder.getRoot(), "none.png");

        assertFalse(mConverter.convertertToPng(in, ""));
        // An empty input name is refused the same way as an empty output name.
        assertFalse(mConverter.convertertToPng("", png.getPath()));
        assertFalse(mConverter.convertertToPng(in, png.getPath(), new Size(0, 100)));
        // None of the three refused calls creates the PNG.
        assertFalse(png.exists());
    }

    @Test
    public void getBufferedImageDrawsAtTheGivenSizeAndRefusesABadSize() throws Exception {
        BufferedImage img = draw(redLine());
        assertEquals(120, img.getWidth());
        assertEquals(100, img.getHeight());
        assertEquals(RED, img.getRGB(60, 20));

        // A negative height gives null instead of an image.
        assertNull(mConverter.getBufferedImage(saveFile(redLine()), new Size(120, -1)));
    }

    @Test
    public void loadStrokeDataReadsAHistoryAndRefusesOtherClasses() throws Exception {
        List<Operation> list = StrokeImageConverter.loadStrokeData(saveFile(redLine(), clear()));
        assertEquals(2, list.size());
        // The red line has three points, so its stroke keeps three actions: pen down, move, pen
        // up.
        assertEquals(3, list.get(0).getStroke().getActionList().size());
        assertEquals(1, list.get(1).getType());

        File other = mFolder.newFile();
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(other))) {
            oos.writeObject(new Point(1, 2));
        }
        // Any serialized object other than the history type fails with InvalidClassException, not
        // a ClassCastException.
        assertThrows(InvalidClassException.class,
                () -> StrokeImageConverter.loadStrokeData(other.getPath()));
    }

    @Test
    public void savePngDrawsAListInMemoryAndRefusesNull() throws Exception {
        File png = new File(mFolder.getRoot(), "list.png");

        assertTrue(mConverter.savePng(png.getPath(), Arrays.asList(redLine())));
        assertEquals(RED, ImageIO.read(png).getRGB(60, 20));

        // A null list is refused with false even when a valid size is given.
        assertFalse(mConverter.savePng(png.getPath(), null, new Size(10, 10)));
    }

    @Test
    public void savePartPngWritesASnapshotAfterEachStepAndStartsAfreshAfterAClear() throws Exception {
        Operation blueLine = stroke(0, 0, 0x0000ff, 6f, 10, 60, 100, 60);
        List<Operation> list = Arrays.asList(redLine(), blueLine, clear(), blueLine);
        String name = new File(mFolder.getRoot(), "part").getPath();

        // Steps {1, 1, 2} split the four operations into runs of one, one and two; a PNG named
        // with _1, _2 and _3 is written after each run, holding everything drawn up to that point.
        List<File> files = mConverter.savePartPng(name, list, new int[] {1, 1, 2}, new Size(120, 100));

        assertEquals(3, files.size());
        BufferedImage first = ImageIO.read(new File(name + "_1.png"));
        BufferedImage second = ImageIO.read(new File(name + "_2.png"));
        BufferedImage third = ImageIO.read(new File(name + "_3.png"));
        assertEquals(RED, first.getRGB(60, 20));
        assertEquals(0, first.getRGB(60, 60) >>> 24);
        assertEquals(RED, second.getRGB(60, 20));
        assertEquals(BLUE, second.getRGB(60, 60));
        // The third run starts with the clear, so the red line is gone and only the second blue
        // line shows.
        assertEquals(0, third.getRGB(60, 20) >>> 24);
        assertEquals(BLUE, third.getRGB(60, 60));
    }

    @Test
    public void eraserClearsPenInkAndAMarkerLiesUnderItAtHalfOpacity() throws Exception {
        Operation eraser = stroke(1, 0, 0, 10f, 30, 0, 30, 90);
        Operation marker = stroke(2, 0, 0x0000ff, 10f, 70, 0, 70, 90);

        BufferedImage img = draw(redLine(), eraser, marker);

        // The eraser at x = 30 crosses the red line and leaves a transparent hole there.
        assertEquals(0, img.getRGB(30, 20) >>> 24);
        // At x = 20, outside the eraser's 10-pixel width, the red ink stays.
        assertEquals(RED, img.getRGB(20, 20));
        int underPen = img.getRGB(70, 20);
        int alone = img.getRGB(70, 60);
        // Where the marker crosses the pen line the pixel keeps the pen's red, so the marker lies
        // beneath pen ink.
        assertEquals(0xff0000, underPen & 0xffffff);
        assertEquals(0x0000ff, alone & 0xffffff);
        // Alone, the marker is blue at about half alpha: 128, give or take 1.
        assertEquals(128, alone >>> 24, 1);
    }

    @Test
    public void deleteAndClearHideWhatTheyTarget() throws Exception {
        Operation blueLine = stroke(0, 0, 0x0000ff, 6f, 10, 60, 100, 60);

        // delete(0) hides the first operation, the red line, while the later blue line stays.
        BufferedImage deleted = draw(redLine(), blueLine, delete(0));
        assertEquals(0, deleted.getRGB(60, 20) >>> 24);
        assertEquals(BLUE, deleted.getRGB(60, 60));

        // The clear removes what came before it; the blue line drawn after it remains.
        BufferedImage cleared = draw(redLine(), clear(), blueLine);
        assertEquals(0, cleared.getRGB(60, 20) >>> 24);
        assertEquals(BLUE, cleared.getRGB(60, 60));
    }

    @Test
    public void inkDirectionKeepsTheLineOnOneAxis() throws Exception {
        // Direction 1 holds x at the first point's 20, so the line runs straight down from y 10 to
        // 90 and misses the diagonal's middle at (60, 50).
        BufferedImage vertical = draw(stroke(0, 1, 0xff0000, 4f, 20, 10, 60, 50, 100, 90));
        assertEquals(RED, vertical.getRGB(20, 80));
        assertEquals(0, vertical.getRGB(60, 50) >>> 24);

        // Direction 2 holds y at the first point's 10, so the line runs straight across to x 100
        // and passes (90, 10).
        BufferedImage horizontal = draw(stroke(0, 2, 0xff0000, 4f, 20, 10, 60, 50, 100, 90));
        assertEquals(RED, horizontal.getRGB(90, 10));
        assertEquals(0, horizontal.getRGB(60, 50) >>> 24);
    }

    @Test
    public void paintTurnsDitheringOnForAFreshGraphics() {
        Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics();
        Paint paint = new Paint(g);
        paint.setDither(true);

        // The hint is read only after drawing, so setDither must have reached the Graphics2D by
        // the time a line is drawn.
        paint.drawLine(0, 0, 9, 9);

        assertEquals(RenderingHints.VALUE_DITHER_ENABLE,
                g.getRenderingHint(RenderingHints.KEY_DITHERING));
    }
}
