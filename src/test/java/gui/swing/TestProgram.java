package gui.swing;

import static org.junit.Assert.fail;

import app.ApplicationCore;

import gui.generic.DialogCore;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import resources.GlobalInfos;
import resources.Text;

import utils.Preferences;

/**
 * Joins the program as Cam2Scan.main does, and drives its windows as a user does.
 */
public class TestProgram {

	public final ApplicationCore app = new ApplicationCore();
	public final DialogCore dc;
	public final MainWindow mw;

	public TestProgram(Preferences prefs) {
		int lang = ((Integer) prefs.get("Cam2Scan.Language")).intValue();
		GlobalInfos.setLanguage(lang);
		dc = new DialogCore(app, lang, prefs, null);
		mw = new MainWindow(lang, dc, prefs);
		app.addObserver(mw);
	}

	public TestProgram() {
		this(prefs());
	}

	/** The defaults that Cam2Scan.main stores on the first start. */
	public static Preferences prefs() {
		Preferences prefs = new Preferences();
		prefs.put("Cam2Scan.Language", new Integer(0));
		prefs.put("Cam2Scan.DefaultDPI", new Integer(150));
		prefs.put("Cam2Scan.DefaultFormat", Text.FORMAT_A4);
		prefs.put("Cam2Scan.DefaultPrintMode", new Integer(1));
		return prefs;
	}

	/** Opens the image as the command line, Open and a drop do, and waits for the load. */
	public void open(BufferedImage img) throws Exception {
		mw.loadImage(file(img).getPath());
		waitFor(() -> !mw.loadLock);
	}

	/** Clicks a menu item (on the event thread, later, since it may open a modal dialog). */
	public void menu(String menu, String item) {
		for (int i = 0; i < mw.getJMenuBar().getMenuCount(); i++) {
			JMenu m = mw.getJMenuBar().getMenu(i);
			for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
				final JMenuItem mi = m.getItem(j);
				if (mi != null && mi.getText().equals(item)) {
					SwingUtilities.invokeLater(() -> mi.doClick());
					return;
				}
			}
		}
		fail("no menu item " + menu + " > " + item);
	}

	public void dispose() {
		for (Window w : Window.getWindows())
			if (w instanceof JFrame)
				w.dispose();
	}

	/** A page of paper grey with ink grey marks: a band through the middle of every 20 rows. */
	public static BufferedImage page(int w, int h, int paper, int ink) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(paper, paper, paper));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(ink, ink, ink));
		for (int y = 8; y < h; y += 20)
			g.fillRect(w / 10, y, w * 8 / 10, 4);
		return img;
	}

	public static File file(BufferedImage img) throws Exception {
		File f = File.createTempFile("page", ".png");
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f;
	}

	public static int grey(BufferedImage img, int x, int y) {
		return (img.getRGB(x, y) >> 8) & 0xFF;
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try { Thread.sleep(50); } catch (InterruptedException e) {}
		}
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Paints a component as the screen shows it. */
	public static BufferedImage shot(final JComponent c) throws Exception {
		final BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> c.paint(img.getGraphics()));
		return img;
	}

	public static void mouse(final Component c, final int id, final int x, final int y, final int button) throws Exception {
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, button)));
	}

	public static void click(Component c, int x, int y, int button) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, button);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, button);
	}

	/** The first component of the type (with the text, if given) in the container. */
	public static <T> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			String t = c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JLabel ? ((JLabel) c).getText() : null;
			if (type.isInstance(c) && (text == null || text.equals(t)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Waits for a showing window of the type. */
	public static <T extends Window> T showing(Class<T> type) {
		final Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					found[0] = w;
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** Waits for a modal message, answers it with the button and returns its text. */
	public static String answer(String button) throws Exception {
		final JDialog d = showing(JDialog.class);
		JOptionPane pane = find(d, JOptionPane.class, null);
		Object message = pane.getMessage();
		String text = message instanceof Container ? find((Container) message, JLabel.class, null).getText() : message.toString();
		edt(() -> find(d, AbstractButton.class, button).doClick());
		waitFor(() -> !d.isShowing());
		// Lets the code that asked go on past the dialog.
		edt(() -> {});
		return text;
	}
}
