/*
 * Drives ApplicationCore directly, with no windows. Most tests open a generated page image with a
 * four-corner outline. The tests then check undo after brightness and after straightening,
 * brightness measured after straightening, saving and loading the outline, the resolution written
 * into PNG and JPEG files, and the two print modes through PrintHandler. Each run gets the shared
 * ProgressProperties, which shows no progress and cannot be cancelled.
 */
package app;

import static gui.swing.TestProgram.file;
import static gui.swing.TestProgram.grey;
import static gui.swing.TestProgram.page;
import static org.junit.Assert.*;

import data.ExtendedPoint;
import data.ProgressProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

import utils.Preferences;

public class ApplicationCoreTest {

	private ApplicationCore app = new ApplicationCore();
	private ProgressProperties props = new ProgressProperties(false, false);

	/** Opens the image with its four corners marked at 40 x 30 from its edges. */
	private void open(BufferedImage img) throws Exception {
		app.load(file(img).toURI());
		int w = img.getWidth(), h = img.getHeight();
		// The corners go top-left, top-right, bottom-left and bottom-right. For a 300 x 200 image
		// they are (40,30), (260,30), (40,170) and (260,170), which is why the second point is
		// later expected at x 260.
		app.addPoint(40, 30);
		app.addPoint(w - 40, 30);
		app.addPoint(40, h - 30);
		app.addPoint(w - 40, h - 30);
	}

	@Test
	public void undoAfterBrightnessRestoresTheImageAndKeepsThePoints() throws Exception {
		open(page(300, 200, 120, 60));
		BufferedImage before = app.getImage();
		// The points are copied into a new list now, so the check after undo compares against
		// their state before the change.
		List points = new ArrayList(app.getPoints());
		app.doBrightness(1, 1, 0, 100, true, props);
		assertNotSame(before, app.getImage());
		app.doBack();
		// Undo must bring back the very same image object, not an equal copy.
		assertSame(before, app.getImage());
		assertEquals(points, app.getPoints());
	}

	@Test
	public void undoAfterStraightenRestoresTheImageAndThePoints() throws Exception {
		open(page(300, 200, 120, 60));
		BufferedImage before = app.getImage();
		List points = new ArrayList(app.getPoints());
		// Straightening to 110 x 70 at 150 returns an empty result here, replaces the image with
		// one 110 pixels wide and clears the outline.
		assertTrue(app.doStraighten(110, 70, 150, props, 0, 0).isEmpty());
		assertEquals(110, app.getImage().getWidth());
		assertEquals(0, app.getNumberOfPoints());
		app.doBack();
		assertSame(before, app.getImage());
		assertEquals(points, app.getPoints());
		// Only the straightening was undoable, so after undoing it nothing is left to undo.
		assertFalse(app.canUndo());
	}

	@Test
	public void brightnessAfterStraightenIsMeasuredOnTheStraightenedPage() throws Exception {
		// A dim page on a white table
		BufferedImage photo = page(300, 200, 255, 255);
		// The dim page is drawn at (40,30) with size 220 x 140, so it ends at (260,170) and fills
		// exactly the outline that open marks. Straightening to 220 x 140 therefore keeps only the
		// dim page.
		Graphics g = photo.getGraphics();
		g.drawImage(page(220, 140, 120, 60), 40, 30, null);
		open(photo);
		// A look at the brightness preview of the whole photo first
		app.getBrightnessPreviewImage(300, 200, 300, 200, 0, 0, 1, 1, 0, 100, true);
		app.doStraighten(220, 140, 150, props, 0, 0);
		app.doBrightness(1, 1, 0, 100, true, props);
		// After brightness, a pixel near the corner of the straightened page comes out almost
		// white.
		assertTrue(grey(app.getImage(), 3, 3) > 245);
	}

	@Test
	public void anOutlineIsSavedAndLoadedAndAFileOfOtherContentIsRefused() throws Exception {
		open(page(300, 200, 120, 60));
		File f = File.createTempFile("outline", ".c2s");
		f.deleteOnExit();
		app.saveOutline(f.toURI());
		app.clearPoints();
		app.loadOutline(f.toURI());
		assertEquals(4, app.getNumberOfPoints());
		assertEquals(260, ((ExtendedPoint) app.getPoints().get(1)).getX(), 0);

		// The file is overwritten with a valid serialized object of another class. Loading must
		// throw InvalidClassException and leave the four points in place.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
		out.writeObject(new HashMap());
		out.close();
		try {
			app.loadOutline(f.toURI());
			fail();
		} catch (InvalidClassException e) {
		}
		assertEquals(4, app.getNumberOfPoints());
	}

	@Test
	public void saveWritesTheOutputResolution() throws Exception {
		open(page(300, 200, 120, 60));
		app.doStraighten(110, 70, 300, props, 0, 0);
		File png = File.createTempFile("saved", ".png");
		png.deleteOnExit();
		app.save(png.toURI(), "png");
		ImageInputStream in = ImageIO.createImageInputStream(png);
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
		IIOMetadataNode phys = (IIOMetadataNode) tree.getElementsByTagName("pHYs").item(0);
		// 300 DPI in pixels per metre
		assertEquals("11811", phys.getAttribute("pixelsPerUnitXAxis"));
		assertEquals("meter", phys.getAttribute("unitSpecifier"));
		in.close();

		File jpg = File.createTempFile("saved", ".jpg");
		jpg.deleteOnExit();
		app.save(jpg.toURI(), "jpg");
		// The JPEG keeps the straightened width of 110.
		assertEquals(110, ImageIO.read(jpg).getWidth());
		in = ImageIO.createImageInputStream(jpg);
		reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		tree = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0");
		IIOMetadataNode jfif = (IIOMetadataNode) tree.getElementsByTagName("app0JFIF").item(0);
		// 300 dots per inch
		assertEquals("1", jfif.getAttribute("resUnits"));
		assertEquals("300", jfif.getAttribute("Xdensity"));
		in.close();
	}

	/** Width in points of what the print mode prints on a letter sheet. */
	private int printedWidth(int printMode) throws Exception {
		// The print mode is given through the preferences. The sheet is cleared to white so that
		// only the printed image counts as dark.
		Preferences prefs = new Preferences();
		prefs.put("Cam2Scan.DefaultPrintMode", new Integer(printMode));
		PageFormat pf = new PageFormat();
		BufferedImage sheet = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = sheet.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, sheet.getWidth(), sheet.getHeight());
		PrintHandler handler = new PrintHandler(app, prefs);
		// Everything fits on one page: page 0 exists and page 1 does not.
		assertEquals(Printable.PAGE_EXISTS, handler.print(g, pf, 0));
		assertEquals(Printable.NO_SUCH_PAGE, handler.print(g, pf, 1));
		int width = 0;
		// Dark pixels are counted along the sheet's middle row, across the black image.
		for (int x = 0; x < sheet.getWidth(); x++)
			if (grey(sheet, x, sheet.getHeight() / 2) < 128)
				width++;
		return width;
	}

	@Test
	public void printFitsTheImageToThePageOrKeepsItsSizeAsThePrintModeSays() throws Exception {
		// 2 x 1 inches at 150 DPI
		app.load(file(page(300, 150, 0, 0)).toURI());
		PageFormat pf = new PageFormat();
		// Mode 0 stretches the image to the imageable width of the page.
		assertEquals((int) pf.getImageableWidth(), printedWidth(0), 1);
		// Mode 1 keeps the real size: 2 inches at 72 points per inch is 144 points, give or take
		// one.
		assertEquals(144, printedWidth(1), 1);
	}
}
