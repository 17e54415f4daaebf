package resources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import utils.GUIUtils;

/**
 * This class provides some global Cam to Scan information
 * and makes some methods accessible without having an
 * instance of e.g. the controller or GUI available.
 */
public class GlobalInfos {

    
    /** English */
    public static final int LANGUAGE_EN = 0;
    /** German */
    public static final int LANGUAGE_DE = 1;

    /** Type code if the Cam to Scan package could not be read */
    public static final int TYPE_UNDEFINED = 0;
    /** Type code for Cam to Scan Demo. */
    public static final int TYPE_DEMO = 1;
    /** Type code for Cam to Scan SE */
    public static final int TYPE_SE = 2;
    /** Type code for Cam to Scan full version */
    public static final int TYPE_FULL = 3;

    /** Limit for usage in demo mode */
    public static final int LIMIT = 100;
    /** Number of extra usages after demo limit has been reached */
    public static final int EXTRA = 5;

    
    /**
     * Cached product type. It stays TYPE_UNDEFINED until getType() matches a known size, so a
     * failed lookup is retried on every call.
     */
    private static int type = TYPE_UNDEFINED;
    /**
     * Index into every Text array. Only LANGUAGE_EN (0) and LANGUAGE_DE (1) are valid.
     */
    private static int lang = LANGUAGE_EN;

    /**
     * Set on first use. userNodeForPackage takes this class's package, so the usage counter lives
     * in the preferences node of package resources.
     */
    static Class cachedClass;

    /**
     * Sets which language resources ought to be returned in the arrays.
     * @param language Determines which language to take; this should be
     * one of the constants LANGUAGE_XX specified in this class.
     */
    public static void setLanguage(int language) {
        // Not range-checked; any value other than 0 or 1 makes later Text lookups throw
        // ArrayIndexOutOfBoundsException. The new index applies to every lookup made after this
        // call, including each later getFormats call.
        lang = language;
    }
    
    /**
     * Returns a Map of all pre-defined page formats.
     * The returned keys are the localized format names; The values are of
     * type 'Object[]' with an elements array as follows:
     * <ol start="0">
     * <li> width as String
     * <li> height as String
     * <li> unit as String
     * <li> names in all languages as String[]
     * </ol>
     * All legal keys are listed in class Text.
     * @return The map
     */
    public static Map getFormats() {
        // Sorted by localized name, so keys and order depend on the language set at call time. A
        // name repeated within one language would replace the earlier entry.
        Map formats = new TreeMap();
        // Longer side first: A1 is 84.1 x 59.4 cm. Element 3 is the whole names array, so a caller
        // can map the localized key back to the other language.
        formats.put(Text.FORMAT_A1[lang], new Object[] {"84.1", "59.4", Text.LABEL_CM[lang], Text.FORMAT_A1});
        formats.put(Text.FORMAT_A2[lang], new Object[] {"59.4", "42.0", Text.LABEL_CM[lang], Text.FORMAT_A2});
        formats.put(Text.FORMAT_A3[lang], new Object[] {"42.0", "29.7", Text.LABEL_CM[lang], Text.FORMAT_A3});
        formats.put(Text.FORMAT_A4[lang], new Object[] {"29.7", "21.0", Text.LABEL_CM[lang], Text.FORMAT_A4});
        formats.put(Text.FORMAT_A5[lang], new Object[] {"21.0", "14.8", Text.LABEL_CM[lang], Text.FORMAT_A5});
        formats.put(Text.FORMAT_A6[lang], new Object[] {"14.8", "10.5", Text.LABEL_CM[lang], Text.FORMAT_A6});
        formats.put(Text.FORMAT_INVOICE[lang], new Object[] {"8.5", "5.5", Text.LABEL_INCHES[lang], Text.FORMAT_INVOICE});
        formats.put(Text.FORMAT_EXECUTIVE[lang], new Object[] {"10.5", "7.25", Text.LABEL_INCHES[lang], Text.FORMAT_EXECUTIVE});
        formats.put(Text.FORMAT_LEGAL[lang], new Object[] {"14", "8.5", Text.LABEL_INCHES[lang], Text.FORMAT_LEGAL});
        formats.put(Text.FORMAT_LETTER[lang], new Object[] {"11", "8.5", Text.LABEL_INCHES[lang], Text.FORMAT_LETTER});
        formats.put(Text.FORMAT_TABLOID[lang], new Object[] {"17", "11", Text.LABEL_INCHES[lang], Text.FORMAT_TABLOID});
        formats.put(Text.FORMAT_FLIPCHART[lang], new Object[] {"40", "26", Text.LABEL_INCHES[lang], Text.FORMAT_FLIPCHART});
            formats.put(Text.FORMAT_MONITOR_43[lang], new Object[] {"1600", "1200", Text.LABEL_PIXELS[lang], Text.FORMAT_MONITOR_43});
            formats.put(Text.FORMAT_MONITOR_169[lang], new Object[] {"1920", "1080", Text.LABEL_PIXELS[lang], Text.FORMAT_MONITOR_169});
        // A 0 x 0 size marks a format whose size the caller has to supply.
        formats.put(Text.FORMAT_UNKNOWN[lang], new Object[] {"0", "0", Text.LABEL_PIXELS[lang], Text.FORMAT_UNKNOWN});
        return formats;
    }

    /**
     * Returns the type of product;
     * may be one of the constants specified in this class.
     * This method returns TYPE_UNDEFINED if the application binaries
     * could not be read in order to get the size of one of 
     * the program icons.
     * @return An int code (including TYPE_UNDEFINED)
     */
    public static int getType() {
        // Once a size has matched, the jar is not opened again.
        if (type != TYPE_UNDEFINED)
            return type;
        JarFile j = null;
        try {
            // This works only when the class path names a single jar. Otherwise the IOException
            // falls back to the jar name relative to the working directory.
            j = new JarFile(System.getProperty("java.class.path"));
        } catch (IOException e) {
            try {
                j = new JarFile("Cam2Scan.jar");
            } catch (IOException e2) {
            }
        }
        if (j != null) {
            // The edition is told apart only by the stored size of this one entry. A size not
            // listed below leaves the type undefined.
            int size = (int) j.getEntry("resources/Overview_en.png").getSize();
            switch (size) {
            case 23922:
                type = TYPE_FULL;
                break;
            case 115056:
                type = TYPE_SE;
                break;
            case 37139:
                type = TYPE_DEMO;
                break;
            }
        }
        return type;
    }

    /**
     * Returns the value of a counter which counts how often the application has been used.
     * @return the counter number
     */
    public static int getNum() {
        // =================== Always return 0 on full version and special versions ============
        if (type >= TYPE_SE)
            return 0;

        // The check above reads the cached field, not getType(). Until getType() has run, the type
        // is TYPE_UNDEFINED and the counter is read as for a demo.
        Class c = cachedClass;
        if (c == null) {
            try {
                c = cachedClass = Class.forName("resources.GlobalInfos");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // The key is the version string, so changing LABEL_VERSION starts a fresh count at the
        // default 0.
        return Preferences.userNodeForPackage(c).getInt(Text.LABEL_VERSION, 0);

    }

    /**
     * Increases the usage counter up to the value of max + 1; if the counter
     * was equal to LIMIT before increasing it, a message is shown
     * that trial usage is now over.
     */
    public static void incNumUpTo(int max) {
        // =================== Do nothing on full version and special versions ===============
        if (type >= TYPE_SE)
            return;
        Class c = cachedClass;
        if (c == null) {
            try {
                c = cachedClass = Class.forName("resources.GlobalInfos");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // capped so that num + 1 cannot overflow
        int num = Math.min(Integer.MAX_VALUE -1, Preferences.userNodeForPackage(c).getInt(Text.LABEL_VERSION, 0));
        // The counter never passes max + 1. With max 105, a stored 105 becomes 106, and every
        // later call returns here.
        if (num > max)
            return;
        c = cachedClass;
        if (c == null) {
            try {
                c = cachedClass = Class.forName("resources.GlobalInfos");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // Written before the dialog, so the new count is stored even while the modal dialog is
        // still open.
        Preferences.userNodeForPackage(c).putInt(Text.LABEL_VERSION, num + 1);
        // This fires only on the call that moves the counter from LIMIT (100) to 101, and only
        // when max is at least LIMIT.
        if (num == LIMIT)
            demoEndMessage();
    }

    /**
     * Opens a message that informs the user that his trial
     * has come to an end.
     */
    private static void demoEndMessage() {
        final java.awt.Container c = new java.awt.Container();
        c.setLayout(new java.awt.BorderLayout(10, 10));
        // The HTML wrapper lets the label render the <br>, <font> and <u> tags inside the message.
        StringBuffer message = new StringBuffer("<html>");
        message.append(Text.MESSAGE_DEMO_OVER[lang]);
        message.append("</html>");
        JLabel label = new JLabel(message.toString());
        // A click anywhere on the label opens the website for the current language. The other
        // mouse events are ignored.
        label.addMouseListener(new MouseListener() {
            
            public void mouseClicked(MouseEvent arg0) {
                GUIUtils.openURL(Text.MISC_WEBSITE_URL[lang]);
            }
            
            public void mousePressed(MouseEvent arg0) {}
            
            public void mouseReleased(MouseEvent arg0) {}
            
            public void mouseEntered(MouseEvent arg0) {}
            
            public void mouseExited(MouseEvent arg0) {}
        });
        label.setCursor(new Cursor(Cursor.HAND_CURSOR));
        c.add(label, BorderLayout.CENTER);
        // The dialog is modal, so the caller of incNumUpTo waits until the user closes it. A null
        // parent centers it on the screen.
        JOptionPane.showMessageDialog(null, c, "", JOptionPane.INFORMATION_MESSAGE);
    }
}
