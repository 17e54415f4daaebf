import app.ApplicationCore;

import gui.generic.DialogCore;
import gui.swing.MainWindow;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import resources.GlobalInfos;
import resources.Text;

import utils.FileUtils;
import utils.GUIUtils;
import utils.Preferences;

/**
 * Starts the application.
 */
public class Cam2Scan {
    /**
     * Number of languages offered in the selection dialog. Any selected index at or above this is
     * replaced by 0.
     */
    private static final int numOfLanguages = 2;
    private static boolean showSplash = true;
    private static String loadFile = null;
    /**
     * Non-null only on a JVM that sets mrj.version. Both the screen menu bar property and
     * MacApplication depend on this test.
     */
    private static String mrj = System.getProperty("mrj.version");

    /**
     * Main method to start up the application.
     * 
     * @param args The command line arguments:
     *            <ul>
     *            <li>&quot;nosplash&quot;: Don't show a splash screen.</li>
     *            <li>Any other argument: Interpreted as a file name and
     *            loaded on startup, if possible.</li>
     *            </ul>
     */
    public static void main(String[] args) {
        // Stays -1 until a language is taken from the preferences or from the dialog.
        int lang = -1;

        // check arguments, set look'n'feel and show splash screen if wanted
        checkArgs(args);
        // The look and feel is set before the splash screen and any dialog is shown, so all of
        // them use the system look.
        setLookAndFeel();
        if (mrj!=null) {
            // Set before MainWindow is created, so its menu bar goes to the screen menu bar.
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }
        if (showSplash) {
            GUIUtils.showSplashScreen(ClassLoader.getSystemResource("resources/Cam2Scan.png"),3000);
        }
        
        // load preferences
        Preferences prefs = new Preferences(new File("./preferences"));

        // Test for existence of InstallInfo-File to show the correct language from
        // the beginning on.
        String installInfo = "";
        // If the install file is missing or unreadable, the errors are ignored and the stored
        // language preference stays as it is.
        File f = new File("./InstallInfo.txt");
        if (f.exists()) {
            try {
                installInfo = FileUtils.readTextFile(f);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
        // The file is deleted on every start, even when reading failed, so its language is applied
        // only once.
        f.delete();
        int i = getLanguage(installInfo);
        // A language found in the install file overrides the previously stored preference.
        if (i != -1) prefs.put("Cam2Scan.Language",new Integer(i));


        // get last used language
        Object o = prefs.get("Cam2Scan.Language");
        if (o!=null) {
            // The preference must hold an Integer; any other type throws a ClassCastException
            // here.
            lang = ((Integer)o).intValue();
        } else {
            // ask for language
            lang = selectLanguage(prefs);
        }
        
        // set DPI to a reasonable default value
        o = prefs.get("Cam2Scan.DefaultDPI");
        if (o==null) {
            prefs.put("Cam2Scan.DefaultDPI",new Integer(150));
        }

        // set Print-Format to a reasonable default value
        o = prefs.get("Cam2Scan.DefaultFormat");
        // Language 0 defaults to the letter format, and every other language defaults to A4. An
        // existing value is never overwritten.
        if (o==null  &&  lang == 0) {
            prefs.put("Cam2Scan.DefaultFormat",Text.FORMAT_LETTER);
        }
        else if (o==null ) {
            prefs.put("Cam2Scan.DefaultFormat",Text.FORMAT_A4);
        }
        

        // set print mode to a reasonable default value
        o = prefs.get("Cam2Scan.DefaultPrintMode");
        if (o==null) {
            prefs.put("Cam2Scan.DefaultPrintMode",new Integer(1));
        }
        
        // set selected language to Globals
        GlobalInfos.setLanguage(lang);
        
        // show a hint if in demo mode
        if (GlobalInfos.getType() < 2) demoMessage(lang);
                
        // create cursor
        Image cursorImage = GUIUtils.loadImage(ClassLoader.getSystemResource("resources/Crosshair_Cursor.gif"));
        // The hotspot at pixel (7,7) of the cursor image is the point reported as the click
        // location.
        Cursor crosshairCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(7,7), "Crosshair");

        
        // create data and the main window
        ApplicationCore app = new ApplicationCore();
        DialogCore dc = new DialogCore(app, lang, prefs, crosshairCursor);
        MainWindow mw = new MainWindow(lang, dc, prefs);
        // The main window observes the core, so every notifyObservers call in ApplicationCore
        // reaches it.
        app.addObserver(mw);
        
        // if running on MacOS modify application behavior
        if (mrj!=null) {
            MacApplication ma = new MacApplication(mw, dc);
            ma.addApplicationListener();       
        }
        
        // load a file if passed
        if (loadFile!=null) {
            // Only the last readable file argument is loaded.
            mw.loadImage(loadFile);
        }
    }
    
    /**
     * Shows a modal dialog with one prompt line per language and a combo box. Stores the chosen
     * index in the preferences and returns it, always in 0..numOfLanguages-1.
     */
    private static int selectLanguage(Preferences prefs) {
        int lang = 0;
        
        // create message and combo box for language selection
        Container c = new Container();
        c.setLayout(new BorderLayout(10,10));
        
        StringBuffer message = new StringBuffer("<html>");
        for (int i = 0; i < numOfLanguages; i++) {
            message.append(Text.MISC_SELECT_LANGUAGE[i]);
            // No line break is added after the last prompt line.
            if (i < numOfLanguages-1) message.append("<br>");
        }
        message.append("</html>");
        
        c.add(new JLabel(message.toString()), BorderLayout.NORTH);
        JComboBox selection = new JComboBox(Text.MISC_LANGUAGE_NAME);
        String code = Locale.getDefault().getLanguage();
        int i = getLanguage(code);
        // Preselects the language of the system locale if its code is found. Otherwise the combo
        // box keeps its first entry.
        if (i != -1) selection.setSelectedIndex(i);
        c.add(selection, BorderLayout.CENTER);
        
        // show message
        JOptionPane.showMessageDialog(null, c, "", JOptionPane.QUESTION_MESSAGE);
        lang = selection.getSelectedIndex();
        
        // set language to default, if language index is out of bounds
        if (lang < 0  ||  lang >= numOfLanguages) lang = 0;
        
        // set language to preferences
        prefs.put("Cam2Scan.Language", new Integer(lang));
        return lang;
    }
    
    private static void demoMessage(int lang) {
        Container c = new Container();
        c.setLayout(new BorderLayout(10,10));
        
        StringBuffer message = new StringBuffer("<html>");
        message.append(Text.MESSAGE_DEMO[lang]);
        message.append("</html>");
        
        c.add(new JLabel(message.toString()), BorderLayout.CENTER);
        
        JOptionPane.showMessageDialog(null, c, Text.LABEL_TITLE[lang], JOptionPane.INFORMATION_MESSAGE);
    }    
    
    /**
     * Sets the application to use the system look and feel.
     */
    private static void setLookAndFeel() {        
        try {        
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {}      
    }
    
    /**
     * Checks the arguments passed on the start-up.
     * 
     * @param args Arguments passed on start-up.
     */
    private static void checkArgs(String[] args) {
        // The "nosplash" check ignores case. Each readable file argument replaces the one before,
        // so the last one wins. Unreadable or nonexistent arguments are ignored.
        for (int i = 0; i < args.length; i++) {
            // test for no-splash option
            if (args[i].toLowerCase().equals("nosplash")) showSplash = false;
            else {
                // test it any other passed argument can be a readable file, if yes
                // store it in loadFile
                File f = new File(args[i]);
                if (f.exists()  &&  f.canRead()) loadFile = f.getPath();
            }
        }
    }
    
    /**
     * Get the index of language number from a language code.
     * 
     * @param code Language code.
     * @return Index if language code was found or -1 otherwise. 
     */
    private static int getLanguage(String code) {
        // Returns the first code that occurs anywhere inside the given string (substring match,
        // not equality). This lets a locale string or the install text match a bare language code.
        int i = 0;
        while (i < Text.MISC_LANGUAGE_CODE.length  &&  code.indexOf(Text.MISC_LANGUAGE_CODE[i]) <= -1) i++;
        if (i >= Text.MISC_LANGUAGE_CODE.length) return -1;
        else return i;
    }
}
