package gui.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import resources.Text;

public class DocumentationWindow extends JFrame {

	private JEditorPane index;
	private JEditorPane contents;

	/**
	 * Creates a new DocumentationWindow object.
	 * The Documentation is loaded from HTML-formatted files.
	 */
	public DocumentationWindow(int lang) throws Exception {

		this.setResizable(true);
		
		// Set the frame's title
		this.setTitle(Text.LABEL_DOC[lang]);
		
		// Set the frame's icon
		this.setIconImage(new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());

        // Load file contents
        index = new JEditorPane();
        // Preferred size of an empty editor pane, kept as the baseline for telling when the loaded
        // pages have been laid out.
        int w = index.getPreferredSize().width;
        int h = index.getPreferredSize().height;
		// Both pages load from doc/<language code>/ on the classpath, so every language needs its
		// own nav.html and main.html there.
		// They are read before setPage returns: a page still loading in the background while its
		// size is read below can break the layout or keep it from ever ending.
		index = new JEditorPane();
		contents = new JEditorPane();
		index.setEditorKitForContentType("text/html", new SynchronousHTMLEditorKit());
		contents.setEditorKitForContentType("text/html", new SynchronousHTMLEditorKit());
		index.setPage(ClassLoader.getSystemResource("doc/" + Text.MISC_LANGUAGE_CODE[lang] + "/nav.html"));
		contents.setPage(ClassLoader.getSystemResource("doc/" + Text.MISC_LANGUAGE_CODE[lang] + "/main.html"));
		index.setEditable(false);
		contents.setEditable(false);
		
		// Set margins
		index.setMargin(new Insets(5, 5, 5, 5));
		contents.setMargin(new Insets(5, 5, 5, 5));
		
		// Load "pages" for clicked hyperlinks
        index.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if(e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    try {
                    	// A link whose page fails to load is ignored and the current contents stay
                    	// shown.
                    	contents.setPage(e.getURL());
                    } catch(IOException ioException) {}
                }
            }
        });
        
        // Put a border around both
        JScrollPane indexPane = new JScrollPane(index);
        JScrollPane contentsPane = new JScrollPane(contents);
        
        // Sometimes the size isn't computed yet => wait until it is
        int n = 0;
        // Polls every 100 ms, at most 100 times, so the constructor can block for about 10 seconds
        // before laying out anyway.
        while ((index.getPreferredSize().height <= h || contents.getPreferredSize().width <= w || contents.getPreferredSize().height <= h) && n < 100) {
        	try { Thread.sleep(100); } catch (InterruptedException e) {}
        	n++;
        }
 
        // Give the index a fixed width plus room for its scrollbar
        indexPane.setPreferredSize(new Dimension(130 + (int)indexPane.getVerticalScrollBar().getPreferredSize().getWidth(), indexPane.getPreferredSize().height));

        // Combine index and contents
        this.getContentPane().add(indexPane, BorderLayout.WEST);
        this.getContentPane().add(contentsPane, BorderLayout.CENTER);
        
        // Get screen size
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

        // Pack the window
        this.pack();
        // Overrides the packed size: 640 wide and 80% of the screen height, e.g. 864 on a
        // 1080-pixel screen.
        this.setSize(640, screenHeight * 8/10);
        
        // Position it at the right-hand side of the screen
        this.setLocation(Math.max(0, screenWidth - 640), screenHeight / 10);
	}

	/**
	 * HTML editor kit whose documents load synchronously.
	 */
	private static class SynchronousHTMLEditorKit extends HTMLEditorKit {
		public Document createDefaultDocument() {
			AbstractDocument doc = (AbstractDocument) super.createDefaultDocument();
			doc.setAsynchronousLoadPriority(-1);
			return doc;
		}
	}

}
