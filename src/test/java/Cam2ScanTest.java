/*
 * Starts the program on its own thread with an install file that picks German and an image path on
 * the command line. The test then checks the German trial notice, the main window's title, menus
 * and buttons, and that the image gets opened.
 */
import static gui.swing.TestProgram.answer;
import static gui.swing.TestProgram.find;
import static gui.swing.TestProgram.page;
import static gui.swing.TestProgram.showing;
import static gui.swing.TestProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.swing.MainWindow;
import gui.swing.TestProgram;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JButton;

import org.junit.Test;

import resources.Text;

public class Cam2ScanTest {

	@Test
	public void startShowsTheTrialNoticeThenTheMainWindowWithTheImageFromTheCommandLine() throws Exception {
		// The install file must exist before main runs, because the language comes from it. The
		// last assertion checks that starting removes it.
		FileWriter w = new FileWriter("InstallInfo.txt");
		w.write("de\n");
		w.close();
		final String image = TestProgram.file(page(200, 100, 200, 40)).getPath();
		// main runs on another thread so that this thread can answer the notice and wait for the
		// main window meanwhile.
		new Thread(() -> Cam2Scan.main(new String[] { "nosplash", image })).start();

		// The install file chose German, and the trial notice says so.
		assertTrue(answer("OK").contains(Text.MESSAGE_DEMO[1]));
		final MainWindow mw = showing(MainWindow.class);
		assertEquals(Text.LABEL_TITLE[1], mw.getTitle());
		// There are four menus, with File at index 0 and Help at index 3.
		assertEquals(4, mw.getJMenuBar().getMenuCount());
		assertEquals(Text.MENU_FILE[1], mw.getJMenuBar().getMenu(0).getText());
		assertEquals(Text.MENU_HELP[1], mw.getJMenuBar().getMenu(3).getText());
		for (String[] label : new String[][] { Text.LABEL_OPEN, Text.LABEL_DEFINE_OUTLINE, Text.LABEL_STRAIGHTEN,
				Text.LABEL_BRIGHTNESS, Text.LABEL_SAVE, Text.LABEL_UNDO, Text.LABEL_QUIT })
			assertTrue(find(mw.getContentPane(), JButton.class, label[1]) != null);
		// Brightness is enabled once the image is open.
		waitFor(() -> find(mw.getContentPane(), JButton.class, Text.LABEL_BRIGHTNESS[1]).isEnabled());
		assertFalse(new File("InstallInfo.txt").exists());
		mw.dispose();
	}
}
