/*
 * Tests the straighten window on a 400 x 300 page with a four-point outline, opened by open(prefs)
 * through the menu. It covers preset, unknown and custom output sizes, a resolution that is not a
 * number, settings changes reaching the open window and the preference file, and outline points
 * that fail validation. ok waits until the image has changed and mw.fw is null. Expected sizes
 * come from the page size in inches times the DPI.
 */
package gui.swing;

import static gui.swing.TestProgram.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import resources.Text;

import utils.Preferences;

public class StraightenWindowTest {

	/**
	 * Every test must assign p, through open or directly, before tearDown runs.
	 */
	private TestProgram p;

	/** Opens a page with an outline 300 x 220 pixels and the straighten window, as the user does. */
	private StraightenWindow open(Preferences prefs) throws Exception {
		p = new TestProgram(prefs);
		p.open(page(400, 300, 200, 40));
		edt(() -> {
			// The four corners of a 300 x 220 rectangle.
			p.app.addPoint(50, 40);
			p.app.addPoint(350, 40);
			p.app.addPoint(50, 260);
			p.app.addPoint(350, 260);
		});
		p.menu(Text.MENU_IMAGE[0], Text.LABEL_STRAIGHTEN[0]);
		StraightenWindow sw = showing(StraightenWindow.class);
		// An empty task on the event thread lets the window's queued setup run before the test
		// reads its state.
		edt(() -> {});
		return sw;
	}

	@After
	public void tearDown() {
		p.dispose();
	}

	private void ok(StraightenWindow sw, BufferedImage before) throws Exception {
		edt(() -> find(sw.getContentPane(), JButton.class, Text.LABEL_OK[0]).doClick());
		waitFor(() -> p.app.getImage() != before && p.mw.fw == null);
	}

	@Test
	public void presetOrientationAndResolutionGiveTheOutputSize() throws Exception {
		StraightenWindow sw = open(prefs());
		// The outline is wider than tall.
		assertTrue(find(sw.getContentPane(), JRadioButton.class, Text.LABEL_LANDSCAPE[0]).isSelected());
		edt(() -> {
			find(sw.getContentPane(), JComboBox.class, null).setSelectedItem(Text.FORMAT_A6[0]);
			find(sw.getContentPane(), JRadioButton.class, Text.LABEL_PORTRAIT[0]).doClick();
			sw.setResolution(new Integer(50));
		});
		ok(sw, p.app.getImage());
		// 10.5 x 14.8 cm at 50 DPI
		assertEquals(207, p.app.getImage().getWidth());
		assertEquals(291, p.app.getImage().getHeight());
		assertEquals(50, p.app.getOutputDPI());
		// Straightening clears the outline points.
		assertEquals(0, p.app.getNumberOfPoints());
	}

	@Test
	public void theUnknownPresetTakesTheOutlinesSizeWhichALeftRotationSwaps() throws Exception {
		StraightenWindow sw = open(prefs());
		edt(() -> {
			find(sw.getContentPane(), JComboBox.class, null).setSelectedItem(Text.FORMAT_UNKNOWN[0]);
			find(sw.getContentPane(), JCheckBox.class, Text.LABEL_ROTATE[0]).doClick();
		});
		ok(sw, p.app.getImage());
		// The unknown format takes the outline's 300 x 220, and the rotate box swaps it to 220 x
		// 300.
		assertEquals(220, p.app.getImage().getWidth());
		assertEquals(300, p.app.getImage().getHeight());
	}

	@Test
	public void aCustomSizeInMillimetresAndAResolutionThatIsNoNumber() throws Exception {
		StraightenWindow sw = open(prefs());
		JButton ok = find(sw.getContentPane(), JButton.class, Text.LABEL_OK[0]);
		JButton preview = find(sw.getContentPane(), JButton.class, Text.LABEL_PREVIEW[0]);
		// In the custom row, component 0 is the radio button, 2 the width, 4 the height and 5 the
		// unit box. The resolution field is component 1 beside its label.
		Container custom = find(sw.getContentPane(), JRadioButton.class, Text.LABEL_CUSTOM[0]).getParent();
		JTextField dpi = (JTextField) find(sw.getContentPane(), JLabel.class, Text.LABEL_RESOLUTION[0]).getParent().getComponent(1);
		edt(() -> ((JRadioButton) custom.getComponent(0)).doClick());
		// No size is given yet.
		assertFalse(ok.isEnabled());
		edt(() -> {
			((JTextField) custom.getComponent(2)).setText("254");
			((JTextField) custom.getComponent(4)).setText("127");
			((JComboBox) custom.getComponent(5)).setSelectedItem(Text.LABEL_MM[0]);
			dpi.setText("abc");
		});
		// A resolution of "abc" must disable both buttons even though the size is complete.
		waitFor(() -> !ok.isEnabled() && !preview.isEnabled());
		edt(() -> dpi.setText("20"));
		waitFor(() -> ok.isEnabled() && preview.isEnabled());
		ok(sw, p.app.getImage());
		// 254 x 127 mm at 20 DPI
		assertEquals(200, p.app.getImage().getWidth());
		assertEquals(100, p.app.getImage().getHeight());
	}

	@Test
	public void aSettingsChangeOfTheDefaultsReachesTheWindowAndIsSaved() throws Exception {
		File file = File.createTempFile("preferences", "");
		Preferences prefs = new Preferences(file);
		for (String key : new String[] { "Cam2Scan.Language", "Cam2Scan.DefaultDPI", "Cam2Scan.DefaultPrintMode" })
			prefs.put(key, prefs().get(key));
		// As read back from the file after a restart
		prefs.put("Cam2Scan.DefaultFormat", Text.FORMAT_A4.clone());
		StraightenWindow sw = open(prefs);
		edt(() -> find(sw.getContentPane(), JButton.class, Text.LABEL_CANCEL[0]).doClick());
		waitFor(() -> p.mw.fw == null);
		// The window object keeps its format after Cancel closes it.
		assertEquals(Text.FORMAT_A4[0], sw.getFormat());

		p.menu(Text.MENU_EDIT[0], Text.LABEL_SETTINGS[0]);
		SettingsWindow settings = showing(SettingsWindow.class);
		edt(() -> {
			((JComboBox) find(settings.getContentPane(), JLabel.class, Text.LABEL_DEFAULT_FORMAT[0]).getParent().getComponent(1))
				.setSelectedItem(Text.FORMAT_LEGAL[0]);
			// The first combo box in the settings window is the language, since the file then
			// holds language 1. The first text field is the resolution.
			find(settings.getContentPane(), JComboBox.class, null).setSelectedIndex(1);
			find(settings.getContentPane(), JTextField.class, null).setText("300");
		});
		// The restart notice is modal, so the OK click is queued.
		javax.swing.SwingUtilities.invokeLater(() -> find(settings.getContentPane(), JButton.class, Text.LABEL_OK[0]).doClick());
		// The restart notice comes in the new language.
		assertEquals(Text.MESSAGE_LANGUAGE_RESTART[1], answer("OK"));
		// The open straighten window takes the new defaults, and the file read back from disk
		// holds them too.
		assertEquals(Text.FORMAT_LEGAL[0], sw.getFormat());
		assertEquals(new Integer(300), sw.getResolution());
		assertEquals(new Integer(300), new Preferences(file).get("Cam2Scan.DefaultDPI"));
		assertEquals(new Integer(1), new Preferences(file).get("Cam2Scan.Language"));
		file.delete();
	}

	@Test
	public void aResolutionThatIsNoNumberChangesNoSetting() throws Exception {
		p = new TestProgram();
		p.menu(Text.MENU_EDIT[0], Text.LABEL_SETTINGS[0]);
		SettingsWindow settings = showing(SettingsWindow.class);
		edt(() -> {
			find(settings.getContentPane(), JComboBox.class, null).setSelectedIndex(1);
			// The text uses the letter O, so it is not a number. The window must stay open, and
			// even the language choice must not be stored.
			find(settings.getContentPane(), JTextField.class, null).setText("3OO");
			find(settings.getContentPane(), JButton.class, Text.LABEL_OK[0]).doClick();
		});
		assertTrue(settings.isShowing());
		assertEquals(new Integer(0), p.mw.getPrefs().get("Cam2Scan.Language"));
	}

	@Test
	public void pointsThatFailValidationLeaveTheImageAsItIs() throws Exception {
		StraightenWindow sw = open(prefs());
		// A second top left corner
		edt(() -> {
			// The two extra points bring the count to six, and after the error all six must
			// remain.
			p.app.addPoint(60, 50, 1, 3);
			p.app.addPoint(55, 45, 1, 3);
		});
		BufferedImage before = p.app.getImage();
		edt(() -> find(sw.getContentPane(), JButton.class, Text.LABEL_OK[0]).doClick());
		assertTrue(answer("OK").contains(Text.ERROR_TOPLEFT_DUPLICATE[0]));
		waitFor(() -> p.mw.fw == null);
		// The image is unchanged, down to the same object.
		assertSame(before, p.app.getImage());
		assertEquals(6, p.app.getNumberOfPoints());
	}
}
