/*
 * Tests the main window through a TestProgram. They cover outline points edited with the mouse and
 * keys on the overview and detail panels, resetting the outline, load errors, drag and drop onto
 * the overview, quitting, the website link, the About dialog and the trial watermark. onOverview
 * turns image coordinates into overview panel coordinates, and press feeds a move followed by a
 * button event there. Modal dialogs are opened with invokeLater and answered with answer, so the
 * event thread is never blocked by the test.
 */
package gui.swing;

import static gui.swing.TestProgram.*;
import static org.junit.Assert.*;

import data.ExtendedPoint;

import gui.generic.IDialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Test;

import resources.GlobalInfos;
import resources.Text;

import utils.Preferences;

public class MainWindowTest {

	private TestProgram p = new TestProgram();

	@After
	public void tearDown() {
		p.dispose();
	}

	/** Panel position of an image point, as paintOverview places the image. */
	private Point onOverview(float x, float y) throws Exception {
		// The panel is painted once first, as it is on screen before the user can click it.
		shot(p.mw.pnlOverview);
		BufferedImage img = p.app.getImage();
		int w = p.mw.pnlOverview.getWidth(), h = p.mw.pnlOverview.getHeight();
		// Fits the image into the panel with a 20-pixel border on each side, and the smaller ratio
		// keeps the aspect. For example, a 440 x 240 panel and a 200 x 100 image give min(2, 2) =
		// 2. The offset is then (440 - 400)/2 = 20, so image point (20,20) maps to (60,60).
		float scale = Math.min((w - 40f) / img.getWidth(), (h - 40f) / img.getHeight());
		return new Point(Math.round((w - (int) (img.getWidth() * scale)) / 2 + x * scale),
			Math.round((h - (int) (img.getHeight() * scale)) / 2 + y * scale));
	}

	private void press(Point at, int id) throws Exception {
		// A move comes before the button event, as when a real pointer reaches the spot before
		// clicking.
		mouse(p.mw.pnlOverview, MouseEvent.MOUSE_MOVED, at.x, at.y, 0);
		mouse(p.mw.pnlOverview, id, at.x, at.y, MouseEvent.BUTTON1);
	}

	private void key(int code) throws Exception {
		edt(() -> p.mw.pnlOverview.dispatchEvent(new KeyEvent(p.mw.pnlOverview, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	public void clicksAddSelectMoveAdjustAndDeleteOutlinePoints() throws Exception {
		p.open(page(200, 100, 200, 40));
		// Two presses on empty places add two points. A press on an existing point then selects it
		// instead of adding a third.
		press(onOverview(20, 20), MouseEvent.MOUSE_PRESSED);
		press(onOverview(150, 80), MouseEvent.MOUSE_PRESSED);
		assertEquals(2, p.app.getNumberOfPoints());
		ExtendedPoint first = (ExtendedPoint) p.app.getPoints().get(0);
		press(onOverview(first.getX(), first.getY()), MouseEvent.MOUSE_PRESSED);
		assertSame(first, p.app.getSelectedPoint());

		Point to = onOverview(60, 50);
		// Dragging with the button held moves the selected point, to within one image pixel.
		mouse(p.mw.pnlOverview, MouseEvent.MOUSE_DRAGGED, to.x, to.y, MouseEvent.BUTTON1);
		assertEquals(60, first.getX(), 1);
		assertEquals(50, first.getY(), 1);

		// In the detail view, 21 image pixels span the panel.
		int w = p.mw.pnlDetail.getWidth(), h = p.mw.pnlDetail.getHeight();
		shot(p.mw.pnlDetail);
		float x = first.getX();
		mouse(p.mw.pnlDetail, MouseEvent.MOUSE_PRESSED, w / 2, h / 2, MouseEvent.BUTTON1);
		// Releasing w*2/21 to the right moves the point 2 image pixels. Integer division of the
		// panel width is why the tolerance is 0.2.
		mouse(p.mw.pnlDetail, MouseEvent.MOUSE_RELEASED, w / 2 + w * 2 / 21, h / 2, MouseEvent.BUTTON1);
		assertEquals(x + 2, first.getX(), 0.2);
		assertTrue(first.isFineAdjusted());

		// The first combo box in the window sets the type of the selected point.
		JComboBox type = find(p.mw.getContentPane(), JComboBox.class, null);
		edt(() -> type.setSelectedItem(Text.LABEL_CORNER[0]));
		assertEquals(ExtendedPoint.TYPE_CORNER, first.getType());

		// Delete removes the selected point, so the one left is the second point, now at index 0.
		key(KeyEvent.VK_DELETE);
		assertEquals(1, p.app.getNumberOfPoints());
		ExtendedPoint second = (ExtendedPoint) p.app.getPoints().get(0);
		press(onOverview(second.getX(), second.getY()), MouseEvent.MOUSE_PRESSED);
		assertSame(second, p.app.getSelectedPoint());
		// Escape clears the selection.
		key(KeyEvent.VK_ESCAPE);
		assertNull(p.app.getSelectedPoint());
	}

	@Test
	public void defineOutlineResetsThePointsAfterAConfirmation() throws Exception {
		p.open(page(200, 100, 200, 40));
		edt(() -> p.app.addPoint(50, 50));
		p.menu(Text.MENU_IMAGE[0], Text.LABEL_DEFINE_OUTLINE[0]);
		DefineOutlineWindow w = showing(DefineOutlineWindow.class);
		JButton reset = find(w.getContentPane(), JButton.class, Text.LABEL_RESET_OUTLINE[0]);
		// The confirmation is modal, so the click is queued with invokeLater. A click through edt
		// would block until the dialog was answered.
		javax.swing.SwingUtilities.invokeLater(() -> reset.doClick());
		assertEquals(Text.MESSAGE_CONFIRM_RESET[0], answer("No"));
		assertEquals(1, p.app.getNumberOfPoints());
		javax.swing.SwingUtilities.invokeLater(() -> reset.doClick());
		answer("Yes");
		assertEquals(0, p.app.getNumberOfPoints());
		// Answering Yes clears all points and closes the window.
		assertFalse(w.isShowing());
	}

	@Test
	public void aFileThatCannotBeReadGivesTheLoadError() throws Exception {
		// A missing file must show the load error and leave no image.
		p.mw.loadImage(new File("missing.png").getPath());
		assertEquals(Text.MESSAGE_LOAD_ERROR[0], answer("OK"));
		assertNull(p.app.getImage());
	}

	/** Drops the file on the overview, as a file manager does. */
	private void drop(final File f) throws Exception {
		DropTarget target = p.mw.pnlOverview.getDropTarget();
		// The list holds only the one file, offered as javaFileListFlavor.
		final Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(f);
			}
		};
		// The event is built by hand, so getTransferable returns the list above and acceptDrop
		// does nothing.
		final DropTargetDropEvent drop = new DropTargetDropEvent(target.getDropTargetContext(), new Point(10, 10),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return files;
			}
			public void acceptDrop(int action) {
			}
		};
		edt(() -> target.drop(drop));
	}

	@Test
	public void droppingAFileListOpensItsFirstFile() throws Exception {
		drop(file(page(120, 80, 200, 40)));
		waitFor(() -> p.app.getImage() != null);
		assertEquals(120, p.app.getImage().getWidth());
	}

	@Test
	public void aDropWhileAnotherWindowIsOpenLoadsNothingAndKeepsTheFrameLocked() throws Exception {
		p.menu(Text.MENU_EDIT[0], Text.LABEL_SETTINGS[0]);
		SettingsWindow settings = showing(SettingsWindow.class);
		drop(file(page(120, 80, 200, 40)));
		// Once loadLock clears, the open settings window must still be mw.fw and no image may have
		// been loaded.
		waitFor(() -> !p.mw.loadLock);
		assertSame(settings, p.mw.fw);
		assertNull(p.app.getImage());
	}

	@Test
	public void draggingSomethingElseShowsTheRejectedFrame() throws Exception {
		DropTarget target = p.mw.pnlOverview.getDropTarget();
		final DropTargetDragEvent drag = new DropTargetDragEvent(target.getDropTargetContext(), new Point(10, 10),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return false;
			}
		};
		// A drag whose flavour is not supported turns the panel's corner pixel to (192,0,0). A
		// dragExit restores (192,192,192).
		edt(() -> target.dragEnter(drag));
		assertEquals(new Color(192, 0, 0).getRGB(), shot(p.mw.pnlOverview).getRGB(0, 0));
		edt(() -> target.dragExit(null));
		assertEquals(new Color(192, 192, 192).getRGB(), shot(p.mw.pnlOverview).getRGB(0, 0));
	}

	@Test
	public void quitAsksFirstAndStoresTheWindowsSizeAndPlace() throws Exception {
		// The default program is replaced by one whose preferences live in a temporary file,
		// seeded with the four first-start defaults.
		p.dispose();
		File file = File.createTempFile("preferences", "");
		Preferences prefs = new Preferences(file);
		for (String key : new String[] { "Cam2Scan.Language", "Cam2Scan.DefaultDPI", "Cam2Scan.DefaultFormat", "Cam2Scan.DefaultPrintMode" })
			prefs.put(key, prefs().get(key));
		p = new TestProgram(prefs);
		p.open(page(120, 80, 200, 40));
		JButton quit = find(p.mw.getContentPane(), JButton.class, Text.LABEL_QUIT[0]);
		edt(() -> p.mw.setSize(700, 500));
		javax.swing.SwingUtilities.invokeLater(() -> quit.doClick());
		assertEquals(Text.MESSAGE_CONFIRM_QUIT[0], answer("No"));
		assertTrue(p.mw.isShowing());
		// Even though the quit was declined, the file read back from disk already holds the 700 x
		// 500 size.
		assertEquals(new Dimension(700, 500), new Preferences(file).get("Cam2Scan.WindowSize"));
		file.delete();
	}

	@Test
	public void clickingTheMessageImageOpensTheWebSite() throws Exception {
		final String[] url = new String[1];
		// The dialogs are replaced so that opening a URL only records it.
		p.dc.setDialogs(new IDialogs() {
			public void errorMessage(String message) {
			}
			public boolean quitDialog() {
				return false;
			}
			public void openURL(String u) {
				url[0] = u;
			}
		});
		shot(p.mw.pnlOverview);
		// With no image loaded, a press at the centre of the overview must open the website.
		press(new Point(p.mw.pnlOverview.getWidth() / 2, p.mw.pnlOverview.getHeight() / 2), MouseEvent.MOUSE_PRESSED);
		assertEquals(Text.MISC_WEBSITE_URL[0], url[0]);
	}

	@Test
	public void aboutShowsTheProgramsVersion() throws Exception {
		p.menu(Text.MENU_HELP[0], Text.LABEL_ABOUT[0]);
		assertTrue(answer("OK").contains(Text.MESSAGE_ABOUT[0]));
	}

	/**
	 * Reports whether any pixel in the rectangle has green below 240, and stops at the first such
	 * pixel.
	 */
	private boolean watermarked(BufferedImage img, int x, int y, int w, int h) {
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				if (grey(img, i, j) < 240)
					return true;
		return false;
	}

	@Test
	public void pastTheTrialLimitsTheEndMessageAndTheWatermarksAppear() throws Exception {
		// The counter lives in the user preference node for the GlobalInfos package, under the key
		// Text.LABEL_VERSION. The finally block sets it back to 0 for later runs.
		java.util.prefs.Preferences counter = java.util.prefs.Preferences.userNodeForPackage(GlobalInfos.class);
		try {
			p.open(page(300, 200, 255, 255));
			final File out = File.createTempFile("saved", ".png");
			out.deleteOnExit();
			Point from = onOverview(1, 1), to = onOverview(299, 199);
			// On a white page below the limit, the overview shows no watermark over the image
			// area.
			assertFalse(watermarked(shot(p.mw.pnlOverview), from.x, from.y, to.x - from.x, to.y - from.y));

			counter.putInt(Text.LABEL_VERSION, 100);
			// The save runs on its own thread because the end message it raises is modal and is
			// answered here.
			new Thread(() -> p.dc.doSave(out.toURI(), "png")).start();
			assertTrue(answer("OK").contains("evaluation purposes"));
			// The save raised the counter from 100 to 101. From then on the overview is
			// watermarked, while the saved file is not yet.
			assertEquals(101, GlobalInfos.getNum());
			assertTrue(watermarked(shot(p.mw.pnlOverview), from.x, from.y, to.x - from.x, to.y - from.y));
			assertFalse(watermarked(ImageIO.read(out), 0, 0, 300, 200));

			// The saved images are marked after the extra saves.
			counter.putInt(Text.LABEL_VERSION, 106);
			// With the counter at 106, the saved file is watermarked too.
			p.dc.doSave(out.toURI(), "png");
			assertTrue(watermarked(ImageIO.read(out), 0, 0, 300, 200));
		} finally {
			counter.putInt(Text.LABEL_VERSION, 0);
		}
	}
}
