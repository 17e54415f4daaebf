/*
 * Provides the text for each language as a two-element array, read with the language code that
 * GlobalInfos stores, so the two arrays' slots line up with LANGUAGE_EN and LANGUAGE_DE.
 * GlobalInfos reads these arrays at call time: getFormats builds its sorted map from the FORMAT_
 * arrays and the unit labels, and the trial-counter code shows MESSAGE_DEMO_OVER and opens
 * MISC_WEBSITE_URL. LABEL_VERSION is the one plain string, and it is used as a storage key, not as
 * display text. Static fields are initialized in textual order, which matters because
 * MESSAGE_DEMO_OVER is built from fields declared above it and from GlobalInfos constants. A
 * language code with no matching slot in an array makes the lookup throw
 * ArrayIndexOutOfBoundsException.
 */
package resources;

/**
 * This class contains all messages and labels displayed by Cam to Scan,
 * as well as a few other strings (such as an URL).
 * Each array holds the english phrase at index 0 and the german
 * phrase at index 1.
 */
public class Text {
    
    // ================================= GENERAL ===============================
    public static final String[] LABEL_TITLE = {"Cam to Scan", "Cam to Scan"};
    /**
     * GlobalInfos.getNum and incNumUpTo use this string as the Preferences key for the usage
     * counter, under the user node for the resources package. Changing the value points both
     * methods at a different entry, so getInt falls back to its default of 0 and the count starts
     * again from zero.
     */
    public static final String LABEL_VERSION = "1.0";
    /**
     * Both entries are shown in the language of their own slot, like every other array here, so
     * the prompt reads correctly only once a language has been chosen.
     */
    public static final String[] MISC_SELECT_LANGUAGE = {
        "Please select your language:",
        "Bitte w\u00E4hlen Sie Ihre Sprache aus:"};
    /**
     * The order of the names matches the language codes in GlobalInfos, so position 0 names the
     * language that index 0 selects everywhere else.
     */
    public static final String[] MISC_LANGUAGE_NAME = {
        "English",
        "Deutsch"};
    /**
     * Kept in the same slot order as MISC_LANGUAGE_NAME, so one index gives both the display name
     * and the short code of a language.
     */
    public static final String[] MISC_LANGUAGE_CODE = {
        "en",
        "de"};
    /**
     * demoEndMessage opens the entry for the current language when its label is clicked.
     * MESSAGE_DEMO_OVER also copies both entries into its text while the class initializes, so
     * this field must stay declared above that one.
     */
    public static final String[] MISC_WEBSITE_URL = {
        "http://en.scanner-tool.example",
        "http://de.scanner-tool.example"};
    
    public static final String[] LABEL_OK = {
        "OK",
        "OK"};
    public static final String[] LABEL_CANCEL = {
        "Cancel",
        "Abbrechen"};
    public static final String[] LABEL_POINT_PROPERTIES = {
        "Point Properties",
        "Punkt-Eigenschaften"};
    public static final String[] LABEL_TYPE = {
        "Type",
        "Art"};
    public static final String[] LABEL_POSITION = {
        "Position",
        "Lage"};
    public static final String[] LABEL_DELETE = {
        "Delete",
        "L\u00F6schen"};
    public static final String[] LABEL_OPEN = {
        "Open",
        "\u00D6ffnen"};
    public static final String[] LABEL_DEFINE_OUTLINE = {
        "Define outline",
        "Umriss definieren"};
    public static final String[] LABEL_STRAIGHTEN = {
        "Straighten",
        "Entzerren"};
    public static final String[] LABEL_BRIGHTNESS = {
        "Brightness",
        "Helligkeit"};
    public static final String[] LABEL_SAVE = {
        "Save",
        "Speichern"};
    public static final String[] LABEL_PAGESETUP = {
        "Page Setup",
        "Seite einrichten"};
    public static final String[] LABEL_PRINT = {
        "Print",
        "Drucken"};
    public static final String[] LABEL_UNDO = {
        "Undo",
        "R\u00FCckg\u00E4ngig"};
    public static final String[] LABEL_QUIT = {
        "Quit",
        "Beenden"};
    public static final String[] LABEL_SETTINGS = {
        "Settings",
        "Einstellungen"};
    public static final String[] LABEL_ABOUT = {
        "About Cam to Scan",
        "\u00DCber Cam to Scan"};
    public static final String[] LABEL_DOC = {
        "Cam to Scan documentation",
        "Cam to Scan Dokumentation"};
    public static final String[] LABEL_ERROR = {
        "Error",
        "Fehler"};
    public static final String[] LABEL_NOTICE = {
        "Notice",
        "Hinweis"};
    /**
     * The parentheses are part of the text, so callers show it as it stands, without adding
     * brackets.
     */
    public static final String[] LABEL_NO_POINT_SELECTED = {
        "(No point selected)",
        "(Kein Punkt ausgew\u00E4hlt)"};
    public static final String[] LABEL_AUTODETECT = {
        "Auto-detect",
        "Autom. erkennen"};
    /**
     * LABEL_CORNER and LABEL_BORDER are two categories, and the eight position labels below them
     * split into four sides and four corners.
     */
    public static final String[] LABEL_CORNER = {
        "Corner",
        "Ecke"};
    public static final String[] LABEL_BORDER = {
        "Border",
        "Rand"};
    public static final String[] LABEL_TOP = {
        "Top",
        "Oben"};
    public static final String[] LABEL_BOTTOM = {
        "Bottom",
        "Unten"};
    public static final String[] LABEL_LEFT = {
        "Left",
        "Links"};
    public static final String[] LABEL_RIGHT = {
        "Right",
        "Rechts"};
    public static final String[] LABEL_TOPLEFT = {
        "Top left",
        "Oben links"};
    public static final String[] LABEL_TOPRIGHT = {
        "Top right",
        "Oben rechts"};
    public static final String[] LABEL_BOTTOMLEFT = {
        "Bottom left",
        "Unten links"};
    public static final String[] LABEL_BOTTOMRIGHT = {
        "Bottom right",
        "Unten rechts"};
    public static final String[] LABEL_UNDEFINED = {
        "Undefined",
        "Nicht definiert"};
    public static final String[] LABEL_LOAD = {
        "Load",
        "Laden"};
    /**
     * Spelled with the sharp s, like the other outline strings further down, while
     * LABEL_DEFINE_OUTLINE uses ss. The two spellings are separate literals, so changing one does
     * not change the other.
     */
    public static final String[] LABEL_RESET_OUTLINE = {
        "Reset outline",
        "Umri\u00DF zur\u00FCcksetzen"};
    public static final String[] LABEL_PLEASE_WAIT = {
        "Please wait",
        "Bitte warten"};
    /**
     * The PNG and JPG labels name the two image types in full, including the extension in
     * brackets, so they can be shown as they stand.
     */
    public static final String[] LABEL_PNG = {
        "Portable Network Graphics (PNG)",
        "Portable Network Graphics (PNG)"};
    public static final String[] LABEL_JPG = {
        "JPEG Image (JPG)",
        "JPEG-Bild (JPG)"};
    public static final String[] LABEL_ROTATE = {
        "Rotate",
        "Drehen"};
    /**
     * These short entries are meant to appear below LABEL_ROTATE, so "Left" alone reads as a turn
     * to the left. LABEL_LEFT holds the same English word for a position.
     */
    public static final String[] LABEL_ROTATE_LEFT = {
        "Left",
        "Nach links"};
    public static final String[] LABEL_ROTATE_RIGHT = {
        "Right",
        "Nach rechts"};
    public static final String[] LABEL_ROTATE_180 = {
        "180 degrees",
        "Um 180 Grad"};
    public static final String[] LABEL_MIRROR = {
        "Mirror",
        "Spiegeln"};
    public static final String[] LABEL_MIRROR_HORIZONTAL = {
        "Horizontal",
        "Horizontal"};
    public static final String[] LABEL_MIRROR_VERTICAL = {
        "Vertical",
        "Vertikal"};
    public static final String[] LABEL_OUTPUT_FORMAT = {
        "Output format",
        "Ausgabeformat"};
    public static final String[] LABEL_SIZE = {
        "Size",
        "Gr\u00F6\u00DFe"};
    public static final String[] LABEL_PRESET = {
        "Preset",
        "Vordefiniert"};
    public static final String[] LABEL_CUSTOM = {
        "Custom",
        "Benutzerdefiniert"};
    /**
     * The same letter in both languages, placed between width and height, as in 29.7 x 21.0.
     */
    public static final String[] LABEL_X = {
        "x",
        "x"};
    /**
     * getFormats stores LABEL_PIXELS, LABEL_INCHES or LABEL_CM at the current index as element 2
     * of each format entry, so the unit text it hands back is already translated.
     */
    public static final String[] LABEL_PIXELS = {
        "Pixels",
        "Pixel"};
    public static final String[] LABEL_INCHES = {
        "Inches",
        "Zoll"};
    public static final String[] LABEL_CM = {
        "cm",
        "cm"};
    public static final String[] LABEL_MM = {
        "mm",
        "mm"};
    public static final String[] LABEL_RESOLUTION = {
        "Resolution",
        "Aufl\u00F6sung"};
    public static final String[] LABEL_DPI = {
        "DPI",
        "DPI"};
    public static final String[] LABEL_PREVIEW = {
        "Preview",
        "Vorschau"};
    public static final String[] LABEL_AUTOMATIC_BRIGHTNESS = {
        "Set brightness automatically",
        "Helligkeit automatisch einstellen"};
    public static final String[] LABEL_ADVANCED_SETTINGS = {
        "Advanced settings",
        "Erweiterte Einstellungen"};
    /**
     * The long text fits a setting that is paired with LABEL_PERCENT_OF_IMAGE_SIZE on the
     * following field.
     */
    public static final String[] LABEL_MAX_FIELD_SIZE = {
        "Biggest rectangular area that does not contain black as well as white",
        "Gr\u00F6\u00DFte rechteckige Fl\u00E4che, die nicht sowohl schwarz als auch wei\u00DF enth\u00E4lt"};
    public static final String[] LABEL_PERCENT_OF_IMAGE_SIZE = {
        "% of image size",
        "% der Bildgr\u00F6\u00DFe"};
            
    public static final String[] MESSAGE_CONFIRM_QUIT = {
        "Quit program?",
        "Programm beenden?"};
    public static final String[] MESSAGE_LOAD_ERROR = {
        "The file could not be opened.",
        "Die Datei konnte nicht ge\u00F6ffnet werden."};
    public static final String[] MESSAGE_SAVE_ERROR = {
        "The file could not be saved.",
        "Die Datei konnte nicht gespeichert werden."};
    public static final String[] MESSAGE_PRINT_ERROR = {
        "Printout failed.",
        "Drucken fehlgeschlagen."};
    /**
     * The English and German sentences name the same minimum of four points. A change to one must
     * be made in the other too.
     */
    public static final String[] MESSAGE_DEFINE_OUTLINE = {
        "Define an outline by adding at least four points to the previously opened image.",
    "Definieren Sie einen Umri\u00DF, indem sie im zuvor ge\u00F6ffneten Bild mindestens vier Punkte festlegen."};
    public static final String[] MESSAGE_LOAD_SAVE_OUTLINE = {
        "You may also load, save and reset an outline here.",
        "Laden, speichern oder l\u00F6schen Sie einen Umri\u00DF hier, falls erforderlich."};
    public static final String[] MESSAGE_CONFIRM_RESET = {
        "Reset outline?",
        "Umri\u00DF zur\u00FCcksetzen?"};
    public static final String[] MESSAGE_OPENING_IMAGE = {
        "Opening image...",
        "\u00D6ffne Bild..."};
    public static final String[] MESSAGE_PROCESS_IMAGE = {
        "Processing image...",
        "Verarbeite Bild..."};
    public static final String[] MESSAGE_SELECT_FORMAT = {
        "Please select the image format.",
        "Bitte w\u00E4hlen Sie das Bildformat aus."};
    public static final String[] MESSAGE_SAVING_IMAGE = {
        "Saving image...",
        "Speichere Bild..."};
    public static final String[] MESSAGE_PREVIEW = {
        "Left / right click to zoom in / out, drag mouse to move view",
        "Links / rechts klicken zum vergr\u00F6\u00DFern / verkleinern, Maus ziehen um Ansicht zu verschieben"};
    public static final String[] MESSAGE_OVERVIEW = {
        "Please open an image or drag an image file here.",
        "Bitte \u00F6ffnen Sie ein Bild oder ziehen Sie eine Bilddatei hierher."};

    /**
     * One message per corner. Together the four cover every corner, each named in both languages.
     */
    public static final String[] ERROR_TOPLEFT_DUPLICATE = {
        "The top left corner is defined more than once.",
        "Die linke obere Ecke ist mehr als einmal definiert."};
    public static final String[] ERROR_TOPRIGHT_DUPLICATE = {
        "The top right corner is defined more than once.",
        "Die rechte obere Ecke ist mehr als einmal definiert."};
    public static final String[] ERROR_BOTTOMLEFT_DUPLICATE = {
        "The bottom left corner is defined more than once.",
        "Die linke untere Ecke ist mehr als einmal definiert."};
    public static final String[] ERROR_BOTTOMRIGHT_DUPLICATE = {
        "The bottom right corner is defined more than once.",
        "Die rechte untere Ecke ist mehr als einmal definiert."};
    public static final String[] ERROR_CORNER_DETECTION = {
        "At least one corner could not be detected automatically.",
        "Mindestens eine Ecke konnte nicht automatisch erkannt werden."};
    public static final String[] ERROR_TOPLEFT_POSITON = {
        "Invalid corners. please check the upper left corner.",
        "Ung\u00FCltige Ecken. Bitte pr\u00FCfen Sie die linke obere Ecke."};
    public static final String[] ERROR_TOPRIGHT_POSITON = {
        "Invalid corners. please check the upper right corner.",
        "Ung\u00FCltige Ecken. Bitte pr\u00FCfen Sie die rechte obere Ecke."};
    public static final String[] ERROR_BOTTOMLEFT_POSITON = {
        "Invalid corners. please check the lower left corner.",
        "Ung\u00FCltige Ecken. Bitte pr\u00FCfen Sie die linke untere Ecke."};
    /**
     * Unlike the corner messages above, this one refers to any point of the outline, not to a
     * named corner.
     */
    public static final String[] ERROR_FORBIDDEN_POINTS = {
        "Invalid outline. At least one point lies beyond a corner point.",
        "Ung\u00FCltiger Umri\u00DF. Mindestens ein Punkt liegt hinter einem Eckpunkt."};
    
    
    // =================================== File format ===================================
    public static final String[] LABEL_PORTRAIT = {
        "Portrait",
        "Hochformat"};
    public static final String[] LABEL_LANDSCAPE = {
        "Landscape",
        "Querformat"};
    /**
     * getFormats uses FORMAT_A1[lang] as the map key and stores the whole array as element 3 of
     * the value, so a caller can find the name in every language. Because the map is a TreeMap,
     * entries come back sorted by the translated name, not in the order of these fields. For
     * example, "Monitor / TV (16:9)" comes before "(4:3)", because '1' sorts before '4'.
     */
    public static final String[] FORMAT_A1 = {
        "DIN A1",
        "DIN A1"};
    public static final String[] FORMAT_A2 = {
        "DIN A2",
        "DIN A2"};
    public static final String[] FORMAT_A3 = {
        "DIN A3",
        "DIN A3"};
    /**
     * getFormats stores A4 as the strings "29.7" and "21.0" in centimetres, with the longer side
     * first, as it does for every preset.
     */
    public static final String[] FORMAT_A4 = {
        "DIN A4",
        "DIN A4"};
    public static final String[] FORMAT_A5 = {
        "DIN A5",
        "DIN A5"};
    public static final String[] FORMAT_A6 = {
        "DIN A6",
        "DIN A6"};
    public static final String[] FORMAT_INVOICE = {
        "US Invoice",
        "US Invoice"};
    public static final String[] FORMAT_EXECUTIVE = {
        "US Executive",
        "US Executive"};
    public static final String[] FORMAT_LEGAL = {
        "US Legal",
        "US Legal"};
    public static final String[] FORMAT_LETTER = {
        "US Letter",
        "US Letter"};
    public static final String[] FORMAT_TABLOID = {
        "US Tabloid",
        "US Tabloid"};
    /**
     * If two FORMAT arrays hold the same text in one slot, getFormats keeps only the one it puts
     * last, because TreeMap.put replaces the earlier value.
     */
    public static final String[] FORMAT_FLIPCHART = {
        "Flipchart",
        "Flipchart"};
    /**
     * getFormats pairs this entry with 1600 by 1200 pixels and FORMAT_MONITOR_169 with 1920 by
     * 1080, so both are measured in pixels rather than paper units.
     */
    public static final String[] FORMAT_MONITOR_43 = {
        "Monitor / TV (4:3)",
        "Monitor / TV (4:3)"};
    public static final String[] FORMAT_MONITOR_169 = {
        "Monitor / TV (16:9)",
        "Monitor / TV (16:9)"};
    /**
     * getFormats maps this entry to "0" by "0" pixels, so a caller that divides by or scales with
     * these numbers must treat zero as "no preset size".
     */
    public static final String[] FORMAT_UNKNOWN = {
        "Unknown",
        "Unbekannt"};
    
    
    // ============================== Settings ================================
    public static final String[] LABEL_LANGUAGE = {
        "Language",
        "Sprache"};
    /**
     * LABEL_DEFAULT_FORMAT and LABEL_DEFAULT_RESOLUTION label settings, while LABEL_OUTPUT_FORMAT
     * and LABEL_RESOLUTION above label the image being worked on.
     */
    public static final String[] LABEL_DEFAULT_FORMAT = {
        "Default format",
        "Standardformat"};
    public static final String[] LABEL_DEFAULT_RESOLUTION = {
        "Default resolution",
        "Standardaufl\u00F6sung"};
    public static final String[] LABEL_PRINT_OUTPUT = {
        "Print output",
        "Druckausgabe"};
    /**
     * The three print labels form one choice: always scale to the page, scale only when larger, or
     * never scale.
     */
    public static final String[] LABEL_ALWAYS_FIT = {
        "Always fit to page",
        "Immer auf Seite anpassen"};
    public static final String[] LABEL_FIT_WHEN_LARGER = {
        "Fit to page when larger",
        "Zu gro\u00DFe Ausgabe verkleinern"};
    public static final String[] LABEL_KEEP_SIZE = {
        "Always keep original size",
        "Immer Originalgr\u00F6\u00DFe beibehalten"};
    /**
     * setLanguage only changes the index that GlobalInfos stores, and this message tells the user
     * that a restart is needed for the new language.
     */
    public static final String[] MESSAGE_LANGUAGE_RESTART = {
        "Please restart the application for the new language setting to take effect.",
        "Bitte starten Sie die Anwendung neu, um die ge\u00E4nderte Spracheinstellung zu \u00FCbernehmen."};
    
    // ============================== Advanced ================================
    public static final String[] LABEL_MANUAL_BRIGHTNESS = {
        "Additional manual adjustment",
        "Zus\u00E4tzliche manuelle Einstellung"};
    public static final String[] LABEL_COLOR_CORRECTION = {
        "Enable color correction",
        "Farbkorrektur aktivieren"};


    
    // =============================== MENUS =====================================
    public static final String[] MENU_FILE = {"File", "Datei"};
    /**
     * Differs from MENU_FILE only in German, so code that builds the menu must choose between the
     * two fields itself, as the language index cannot.
     */
    public static final String[] MACMENU_FILE = {"File", "Ablage"};
    public static final String[] MENU_EDIT = {"Edit", "Bearbeiten"};
    public static final String[] MENU_IMAGE = {"Image", "Bild"};
    public static final String[] MENU_HELP = {"Help", "Hilfe"};

    // ================================= MESSAGES ==================================
    public static final String[] MESSAGE_ABOUT = {
        "<b>Cam to Scan</b><br><br>Version 1.0<br>&copy;&nbsp;Jan Beispiel",
        "<b>Cam to Scan</b><br><br>Version 1.0<br>&copy;&nbsp;Jan Beispiel"};
            
    /**
     * Uses \n line breaks instead of HTML, so it is meant for plain-text display. A <br> here
     * would show up as literal characters.
     */
    public static final String[] MESSAGE_DOC_ERROR = {
        "An error occured while opening the documentation.\n" +
        "It might not be installed installed properly.",
        "Beim \u00D6ffnen der Dokumentation ist ein Fehler aufgetreten.\n" +
        "M\u00F6glicherweise ist sie nicht vollst\u00E4ndig installiert."};

    /**
     * Built from concatenated literals, so the whole text is one compile-time constant for each
     * language, and its <br> breaks need the caller to add an html wrapper.
     */
    public static final String[] MESSAGE_DEMO = {
        "<b>Thank you for trying Cam to Scan.</b><br><br>" +
            "This is the trial version of Cam to Scan.<br>" +
            "All functions are available without any restrictions, thus<br>it is possible for you to test Cam to Scan extensively.<br>However, after frequent usage, a visible watermark<br>will be embedded into the images.",
        "<b>Vielen Dank, da\u00DF Sie Cam to Scan ausprobieren.</b><br><br>" +
            "Dies ist die Demoversion von Cam to Scan.<br>" +
            "Alle Funktionen sind uneingeschr\u00E4nkt nutzbar, so da\u00DF es<br>f\u00FCr Sie m\u00F6glich ist, Cam to Scan ausgiebig zu testen.<br>Allerdings wird nach h\u00E4ufiger Nutzung ein sichtbares<br>Wasserzeichen in die Bilder eingeblendet."};

    /**
     * incNumUpTo shows this through demoEndMessage when the stored counter equals LIMIT before it
     * is raised. For example, a stored 100 becomes 101 and the dialog appears once, and later
     * calls skip it because the counter is then above 100. GlobalInfos.EXTRA and the LANGUAGE_
     * codes are constant variables, so they are copied in at compile time, giving "another 5
     * times", and reading them does not start GlobalInfos' own initialization. The underlined link
     * uses the text at a fixed index, while a click opens MISC_WEBSITE_URL at the current lang.
     */
    public static final String[] MESSAGE_DEMO_OVER = {
        "It's great that you like to use Cam to Scan!<br>" +
            "However, this version is only intended for evaluation purposes.<br>" +
            "Therefore, from now on watermarks are going to be embedded<br>" +
            "into your images. Please use the full version of Cam to Scan,<br>" +
            "it is available at <font color=\"#000099\"><u>" + MISC_WEBSITE_URL[GlobalInfos.LANGUAGE_EN] +
            "</u></font>.<br><br>In order to complete your current work, it is possible<br>" +
            "to save another " + GlobalInfos.EXTRA +  " times without watermark.",

            "Sch\u00F6n, da\u00DF Sie Cam to Scan gerne verwenden!<br>" +
            "Diese Version ist allerdings nur zum Ausprobieren gedacht.<br>" +
            "Deswegen werden von jetzt an Wasserzeichen in die verarbeiteten<br>" +
            "Bilder eingeblendet. Bitte verwenden Sie Vollversion von Cam to Scan,<br>" +
            "sie ist unter <font color=\"#000099\"><u>" + MISC_WEBSITE_URL[GlobalInfos.LANGUAGE_DE] +
            "</u></font> erh\u00E4ltlich.<br><br>Um Ihre aktuelle Arbeit ungest\u00F6rt abschlie\u00DFen zu k\u00F6nnen,<br>" +
            "ist es m\u00F6glich noch " + GlobalInfos.EXTRA +  " Mal ohne Wasserzeichen zu speichern."};
            
}
