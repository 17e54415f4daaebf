/*
 * For every language code, builds a DocumentationWindow on the event thread and checks its two
 * editor panes. The first shows nav.html and the second main.html from doc/<code>/. Activating the
 * index link to main.html#straighten must move the contents pane to that anchor. Each window is
 * disposed before the next language.
 */
package gui.swing;

import static gui.swing.TestProgram.find;
import static org.junit.Assert.*;

import java.awt.Container;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

import resources.Text;

public class DocumentationWindowTest {

	@Test
	public void eachLanguageShowsItsIndexAndContentsAndAnIndexLinkOpensItsPage() throws Exception {
		for (int lang = 0; lang < Text.MISC_LANGUAGE_CODE.length; lang++) {
			String doc = "doc/" + Text.MISC_LANGUAGE_CODE[lang] + "/";
			// Built on the event thread, as the Help menu builds it
			final int l = lang;
			// A one-element array carries the window out of the lambda, which can only capture
			// effectively final locals.
			final DocumentationWindow[] window = new DocumentationWindow[1];
			TestProgram.edt(() -> {
				try {
					window[0] = new DocumentationWindow(l);
				} catch (Exception e) {
					// Runnable cannot throw checked exceptions, so the exception is wrapped, and
					// invokeAndWait passes it back as an InvocationTargetException.
					throw new RuntimeException(e);
				}
			});
			DocumentationWindow w = window[0];
			JEditorPane index = find((Container) w.getContentPane().getComponent(0), JEditorPane.class, null);
			JEditorPane contents = find((Container) w.getContentPane().getComponent(1), JEditorPane.class, null);
			assertTrue(index.getPage().toString().endsWith(doc + "nav.html"));
			assertTrue(contents.getPage().toString().endsWith(doc + "main.html"));
			assertTrue(index.getText().contains("main.html#straighten"));
			assertNull(contents.getPage().getRef());

			// Resolved against the index page, so the link points into the same language folder.
			URL link = new URL(index.getPage(), "main.html#straighten");
			TestProgram.edt(() -> index.fireHyperlinkUpdate(new HyperlinkEvent(index, HyperlinkEvent.EventType.ACTIVATED, link)));
			assertEquals("straighten", contents.getPage().getRef());
			w.dispose();
		}
	}
}
