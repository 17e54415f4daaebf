/*
 * Drives the brightness window through a TestProgram as a user would: it opens an image, picks the
 * menu item, clicks OK or Preview, and checks pixels of the result. Each test gets its own program
 * in p, which tearDown disposes. The helpers open and ok depend on order: the window must be
 * showing before its buttons are looked up, and ok returns only after the image has changed and
 * mw.fw is null. Two tests call dc.doBrightness directly to check cancelling and progress without
 * the window.
 */
package gui.swing;

import static gui.swing.TestProgram.*;
import static org.junit.Assert.*;

import data.ProgressProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import resources.Text;

public class BrightnessWindowTest {

	/**
	 * JUnit 4 builds a new test instance for each test method, so each test starts with a fresh
	 * program.
	 */
	private TestProgram p = new TestProgram();

	@After
	public void tearDown() {
		// Closes every JFrame, so no window from one test is still showing when the next test
		// searches for one.
		p.dispose();
	}

	private BrightnessWindow open() {
		// The menu click runs later on the event thread, so showing polls until the window
		// appears.
		p.menu(Text.MENU_IMAGE[0], Text.LABEL_BRIGHTNESS[0]);
		return showing(BrightnessWindow.class);
	}

	private void ok(BrightnessWindow bw) throws Exception {
		// The wait below compares references, so it ends only once a different image object has
		// been set; otherwise waitFor fails after 30 seconds.
		BufferedImage before = p.app.getImage();
		edt(() -> find(bw.getContentPane(), JButton.class, Text.LABEL_OK[0]).doClick());
		waitFor(() -> p.app.getImage() != before && p.mw.fw == null);
	}

	@Test
	public void brightnessTurnsADimGreyPageWhiteAndItsMarksBlack() throws Exception {
		p.open(page(200, 100, 120, 60));
		ok(open());
		// grey reads the green channel. The paper at (5,5) started at 120 and must now be near
		// white. The point (100,10) lies in the first mark band (rows 8 to 11, columns 20 to 179),
		// which started at 60 and must now be near black.
		assertTrue(grey(p.app.getImage(), 5, 5) > 245);
		assertTrue(grey(p.app.getImage(), 100, 10) < 10);
		assertTrue(p.app.canUndo());
	}

	/** Paper lit from 220 on the left down to 110 on the right, marks at a third of it. */
	private BufferedImage unevenPage() {
		BufferedImage img = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 200; y++) {
				// The paper falls linearly with x. For example, x = 0 gives 220, x = 200 gives
				// 165, and x = 399 gives 220 - 43890/400 = 111 after integer division.
				int paper = 220 - x * 110 / 400;
				// Marks are rows 8 to 11, 28 to 31, and so on, between columns 40 and 359. At x =
				// 200 a mark is 165/3 = 55.
				boolean mark = y >= 8 && (y - 8) % 20 < 4 && x >= 40 && x < 360;
				// Multiplying by 0x010101 copies the grey into red, green and blue.
				img.setRGB(x, y, (mark ? paper / 3 : paper) * 0x010101);
			}
		return img;
	}

	@Test
	public void advancedFieldsEvenOutAnUnevenlyLitPage() throws Exception {
		p.open(unevenPage());
		BrightnessWindow bw = open();
		edt(() -> {
			find(bw.getContentPane(), JRadioButton.class, Text.LABEL_ADVANCED_SETTINGS[0]).doClick();
			// The first text field is the horizontal one. Component 3 of its parent is the
			// vertical one, the same pair used in the next test.
			find(bw.getContentPane(), JTextField.class, null).setText("10");
			((JTextField) find(bw.getContentPane(), JTextField.class, null).getParent().getComponent(3)).setText("50");
		});
		// The window updates its counts after the text changes, so the test polls. The texts 10
		// and 50 are expected to give 10 fields across and 2 down.
		waitFor(() -> bw.getFieldsX() == 10 && bw.getFieldsY() == 2);
		ok(bw);
		BufferedImage out = p.app.getImage();
		// Samples x = 20, 80, …, 380. Row 2 is paper everywhere, and row 9 lies in a mark band
		// only between 40 and 359.
		for (int x = 20; x < 400; x += 60) {
			assertTrue("paper at " + x + ": " + grey(out, x, 2), grey(out, x, 2) > 200);
			if (x >= 40 && x < 360)
				assertTrue("mark at " + x + ": " + grey(out, x, 9), grey(out, x, 9) < 20);
		}
	}

	@Test
	public void invalidFieldSizesDisableOKAndPreview() throws Exception {
		p.open(page(200, 100, 120, 60));
		BrightnessWindow bw = open();
		JButton ok = find(bw.getContentPane(), JButton.class, Text.LABEL_OK[0]);
		JButton preview = find(bw.getContentPane(), JButton.class, Text.LABEL_PREVIEW[0]);
		JTextField hor = find(bw.getContentPane(), JTextField.class, null);
		JTextField vert = (JTextField) hor.getParent().getComponent(3);
		edt(() -> find(bw.getContentPane(), JRadioButton.class, Text.LABEL_ADVANCED_SETTINGS[0]).doClick());
		// Both buttons are disabled right after switching to advanced settings, before any text
		// has been entered.
		assertFalse(ok.isEnabled() || preview.isEnabled());
		edt(() -> {
			hor.setText("12,5");
			vert.setText("0");
		});
		// Waiting until the horizontal text has been read (it is expected to give 8 fields) makes
		// sure the next assertion sees the vertical 0 still rejected.
		waitFor(() -> bw.getFieldsX() == 8);
		assertFalse(ok.isEnabled() || preview.isEnabled());
		edt(() -> vert.setText("50"));
		waitFor(() -> ok.isEnabled() && preview.isEnabled());
	}

	@Test
	public void aCancelledRunLeavesTheImageAsItIs() throws Exception {
		p.open(page(200, 100, 120, 60));
		BufferedImage before = p.app.getImage();
		// The properties are cancelled before the run starts, and the image must stay the very
		// same object.
		ProgressProperties props = new ProgressProperties(true, true);
		props.cancel();
		p.dc.doBrightness(props, 1, 1, 0, 100, true);
		assertSame(before, p.app.getImage());
	}

	@Test
	public void theProgressOfARunReachesTheProgressWindowsBar() throws Exception {
		p.open(page(200, 100, 120, 60));
		ProgressProperties props = new ProgressProperties(true, true);
		// The window observes the properties, so progress set during the run moves its bar. The
		// call at the next step returns before the assertion, so the bar must already be past 90
		// by then.
		ProgressWindow pw = new ProgressWindow(0, Text.MESSAGE_PROCESS_IMAGE[0], props);
		props.addObserver(pw);
		JProgressBar bar = find(pw.getContentPane(), JProgressBar.class, null);
		assertEquals(0, bar.getValue());
		p.dc.doBrightness(props, 2, 2, 0, 100, true);
		assertTrue(bar.getValue() > 90);
	}

	@Test
	public void thePreviewShowsTheEnhancedImageAndALeftClickZoomsIn() throws Exception {
		// Left half marks, right half paper
		BufferedImage img = page(300, 200, 120, 120);
		Graphics g = img.getGraphics();
		g.setColor(new Color(40, 40, 40));
		g.fillRect(0, 0, 150, 200);
		p.open(img);
		BrightnessWindow bw = open();
		edt(() -> find(bw.getContentPane(), JButton.class, Text.LABEL_PREVIEW[0]).doClick());
		PreviewPanel panel = find(showing(PreviewWindow.class).getContentPane(), PreviewPanel.class, null);
		int w = panel.getWidth(), h = panel.getHeight();
		BufferedImage before = shot(panel);
		// On the first preview, the right quarter must show white paper and the left quarter black
		// marks.
		assertTrue(grey(before, w * 3 / 4, h / 2) > 245);
		assertTrue(grey(before, w / 4, h / 2) < 10);
		// The margin left of the image is white until a zoom fills the panel with its left half.
		assertEquals(255, grey(before, 10, h / 2));
		// A left click at the centre zooms in, after which the left margin is covered by the dark
		// half.
		click(panel, w / 2, h / 2, MouseEvent.BUTTON1);
		assertTrue(grey(shot(panel), 10, h / 2) < 10);
	}
}
