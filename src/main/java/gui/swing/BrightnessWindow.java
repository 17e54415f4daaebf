/*
 * Shows a frame for choosing automatic or field-based brightness correction, optional manual dark
 * and bright levels and color correction, then runs the correction or previews it. Widget state is
 * the single source of the settings: the getters read the radio buttons, sliders and check box
 * live, and width and height hold the last parsed field sizes written by checkOK. checkOK runs at
 * start, on radio changes and from a debounced timer while typing; it enables OK and Preview and
 * refreshes an open preview. OK hands the settings to dc on a background thread behind a progress
 * window, while Preview opens one reused PreviewWindow whose generator calls back into dc with the
 * current settings.
 */
package gui.swing;

import app.IPreviewGenerator;
import app.Utils;

import data.ProgressProperties;

import gui.generic.DialogCore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import resources.GlobalInfos;
import resources.Text;

/**
 * Dialog to define parameters for automatic brightness and color enhancement.
 */
public class BrightnessWindow extends JFrame
  {

  /**
   * Delay in milliseconds of the Swing timer that validates the size fields after typing.
   */
  private static final int INPUT_DELAY = 1000;

  // automatic / advanced settings
  private JRadioButton rbtAuto;
  private JRadioButton rbtAdvanced;
  private JTextField txtHor;
  private JTextField txtVert;
  private JLabel lblFieldSize;
  private JLabel lblX;
  private JLabel lblPercent;

  // manual brightness and color correction
  private JLabel lblDark;
  private JLabel lblNormal1;
  private JLabel lblNormal2;
  private JLabel lblBright;
  private JCheckBox chkManual;
  private JCheckBox chkColor;
  private JSlider sldDark;
  private JSlider sldBright;

  // bottom buttons
  private JButton btnOK;
  private JButton btnPreview;

  // other
  private PreviewWindow previewWindow = null;
  /**
   * Timer restarted on every caret move in the size fields; its tick calls checkOK.
   */
  private Timer inputTimer = null;

  /**
   * Last successfully parsed horizontal field size in percent, set only by checkOK; getFieldsX
   * reads it but ignores it unless advanced mode is selected.
   */
  private float width;
  private float height;
  /**
   * Supplies the image whose width to height ratio sizes and redraws the preview, and performs the
   * brightness run and preview rendering.
   */
  private DialogCore dc = null;


  /**
   * Creates a dialog to define parameters for automatic brightness and color
   * enhancement.
   * @param lang Index of the language used for the texts.
   */
  public BrightnessWindow ( int lang, DialogCore dc, final MainWindow mw )
    {
    // Closing this frame, including the dispose in the OK and Cancel handlers, also closes the
    // preview so it cannot outlive the settings it reads.
    addWindowListener(
      new WindowListener ()
        {
        public void windowOpened ( WindowEvent event )
          {
          // not interested
          }
        public void windowClosing ( WindowEvent event )
          {
          // not interested
          }
        public void windowClosed ( WindowEvent event )
          {
          if ( previewWindow != null )
            previewWindow.dispose();
          }
        public void windowIconified ( WindowEvent event )
          {
          // not interested
          }
        public void windowDeiconified ( WindowEvent event )
          {
          // not interested
          }
        public void windowActivated ( WindowEvent event )
          {
          // not interested
          }
        public void windowDeactivated ( WindowEvent event )
          {
          // not interested
          }
        }
      );
    this.dc = dc;
    setResizable ( false );
    setDefaultCloseOperation ( WindowConstants.DISPOSE_ON_CLOSE );
    setTitle ( Text.LABEL_BRIGHTNESS[lang] );
    setIconImage ( new ImageIcon ( ClassLoader.getSystemResource(
        "resources/Cam2ScanIcon.png" ) ).getImage() );
    // Screen size is captured here to position the frame once it has been packed.
    int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

    // basic layout
    Container contentPane = getContentPane();
    contentPane.setLayout ( new BorderLayout() );
    // radiobuttons
    Container rbtBorder1 = new Container();
    rbtBorder1.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 10 ) );
    rbtAuto = new JRadioButton ( Text.LABEL_AUTOMATIC_BRIGHTNESS[lang] );
    rbtAuto.setOpaque ( true );
    rbtBorder1.add ( rbtAuto );
    contentPane.add ( rbtBorder1, BorderLayout.NORTH );

    // panel for advanced settings
    Container advanced = new Container();
    advanced.setLayout ( new BorderLayout() );

    // radio button
    Container rbtBorder2 = new Container();
    rbtBorder2.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 0 ) );
    rbtAdvanced = new JRadioButton ( Text.LABEL_ADVANCED_SETTINGS[lang] );
    rbtAdvanced.setOpaque ( true );
    rbtBorder2.add ( rbtAdvanced );
    advanced.add ( rbtBorder2, BorderLayout.NORTH );

    // field size
    Container advanced2 = new Container();
    advanced2.setLayout ( new BorderLayout() );
    lblFieldSize = new JLabel ( Text.LABEL_MAX_FIELD_SIZE[lang] );
    lblFieldSize.setBorder ( new EmptyBorder ( 10, 40, 0, 10 ) );
    advanced2.add ( lblFieldSize, BorderLayout.NORTH );

    Container advanced3 = new Container();
    advanced3.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 10 ) );
    JLabel lblSpace = new JLabel ( " " );
    lblSpace.setBorder ( new EmptyBorder ( 0, 20, 0, 0 ) );
    txtHor = new JTextField ( 5 );
    lblX = new JLabel ( Text.LABEL_X[lang] );
    txtVert = new JTextField ( 5 );
    lblPercent = new JLabel ( Text.LABEL_PERCENT_OF_IMAGE_SIZE[lang] );
    advanced3.add ( lblSpace );
    advanced3.add ( txtHor );
    advanced3.add ( lblX );
    advanced3.add ( txtVert );
    advanced3.add ( lblPercent );
    advanced2.add ( advanced3, BorderLayout.SOUTH );

    advanced.add ( advanced2, BorderLayout.CENTER );

    // slider
    Container manual = new Container();
    manual.setLayout ( new GridLayout ( 3, 1 ) );

    // check box
    Container chkBorder1 = new Container();
    chkBorder1.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 0 ) );
    chkManual = new JCheckBox ( Text.LABEL_MANUAL_BRIGHTNESS[lang] );
    chkBorder1.add ( chkManual );
    manual.add ( chkBorder1 );

    // dark
    Container dark = new Container();
    dark.setLayout ( new FlowLayout() );
    lblDark = new JLabel ( new ImageIcon (
        ClassLoader.getSystemResource ( "resources/AdjDark.png" ) ) );
    dark.add ( lblDark );
    sldDark = new JSlider ( 0, 100, 0 );
    sldDark.setOpaque ( true );
    dark.add ( sldDark );
    lblNormal1 = new JLabel ( new ImageIcon (
        ClassLoader.getSystemResource ( "resources/AdjNormal.png" ) ) );
    dark.add ( lblNormal1 );
    manual.add ( dark );

    // bright
    Container bright = new Container();
    bright.setLayout ( new FlowLayout() );
    lblNormal2 = new JLabel ( new ImageIcon (
        ClassLoader.getSystemResource ( "resources/AdjNormal.png" ) ) );
    bright.add ( lblNormal2 );
    sldBright = new JSlider ( 0, 100, 100 );
    sldBright.setOpaque ( true );
    bright.add ( sldBright );
    lblBright = new JLabel ( new ImageIcon (
        ClassLoader.getSystemResource ( "resources/AdjBright.png" ) ) );
    bright.add ( lblBright );
    manual.add ( bright );

    // color correction
    Container chkBorder2 = new Container();
    chkBorder2.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 0 ) );
    chkColor = new JCheckBox ( Text.LABEL_COLOR_CORRECTION[lang] );
    chkColor.setSelected ( true );
    chkBorder2.add ( chkColor );

    // set state of slider widgets
    lblDark.setEnabled ( false );
    lblNormal1.setEnabled ( false );
    lblNormal2.setEnabled ( false );
    lblBright.setEnabled ( false );
    sldDark.setEnabled ( false );
    sldBright.setEnabled ( false );

    // add listener to check boxes
    chkManual.addActionListener ( new ActionListener ()
      {
      public void actionPerformed ( ActionEvent e )
        {
        boolean selected = chkManual.isSelected();
        lblDark.setEnabled ( selected );
        lblNormal1.setEnabled ( selected );
        lblNormal2.setEnabled ( selected );
        lblBright.setEnabled ( selected );
        sldDark.setEnabled ( selected );
        sldBright.setEnabled ( selected );
        }
      }
    );

    // One listener shared by both check boxes and both sliders redraws the preview on mouse
    // release, so a slider drag refreshes the preview once, when the button is let go.
    MouseListener ml =
      new MouseListener() {
      public void mouseClicked ( MouseEvent e )
        {
        //not interested
        }
      public void mouseEntered ( MouseEvent e )
        {
        //not interested
        }
      public void mouseExited ( MouseEvent e )
        {
        //not interested
        }
      public void mousePressed ( MouseEvent e )
        {
        //not interested
        }
      public void mouseReleased ( MouseEvent e )
        {
        if ( previewWindow != null )
          previewWindow.redraw (
              (float) dc.getImage().getWidth() / dc.getImage().getHeight() );
        }
      };
    chkManual.addMouseListener ( ml );
    sldDark.addMouseListener ( ml );
    sldBright.addMouseListener ( ml );
    chkColor.addMouseListener ( ml );

    // assemble layout
    Container c = new Container();
    c.setLayout ( new BorderLayout() );
    c.add ( advanced, BorderLayout.NORTH );
    c.add ( manual, BorderLayout.CENTER );
    c.add ( chkBorder2, BorderLayout.SOUTH );
    contentPane.add ( c, BorderLayout.CENTER );
    // Auto is selected before the first checkOK, so OK and Preview start enabled although both
    // size fields are still empty.
    rbtAuto.setSelected ( true );

    // bottom button panel
    Container buttons = new Container();
    buttons.setLayout ( new FlowLayout ( FlowLayout.CENTER, 10, 10 ) );
    btnOK = new JButton ( Text.LABEL_OK[lang] );
    JButton btnCancel = new JButton ( Text.LABEL_CANCEL[lang] );
    btnPreview = new JButton ( Text.LABEL_PREVIEW[lang] );
    buttons.add ( btnOK );
    buttons.add ( btnCancel );
    buttons.add ( btnPreview );
    // Enter triggers OK, but only while checkOK keeps it enabled.
    getRootPane().setDefaultButton ( btnOK );
    // set initial state of the buttons
    checkOK();

    // start a timer, which starts as soon as a character is added to one of the
    // input texts and checks the result. In case another character is added in
    // the mean time this timer is stopped and restarted. Therefore this timer
    // is only actually called a second after input has stopped
    inputTimer = new Timer ( INPUT_DELAY, new ActionListener ()
      {
      public void actionPerformed ( ActionEvent e )
        {
        checkOK();
        }
      }
    );
    // Each caret change restarts the timer, so checking is put off while the user keeps typing in
    // either size field.
    CaretListener cl = new CaretListener ()
      {
      public void caretUpdate ( CaretEvent e )
        {
        if ( inputTimer.isRunning() )
          inputTimer.restart();
        else
          inputTimer.start();
        }
      };
    txtHor.addCaretListener ( cl );
    txtVert.addCaretListener ( cl );

    btnOK.addActionListener ( new ActionListener ()
      {
      public void actionPerformed ( ActionEvent e )
        {
        ProgressProperties props = new ProgressProperties ( true, true );
        final JFrame fw =
          new ProgressWindow (
              lang, Text.MESSAGE_PROCESS_IMAGE[lang], props );
        // Order matters: the progress window becomes the main window's foreground window before
        // this frame is disposed, and it is registered as observer before the worker thread can
        // report progress.
        mw.setForegroundWindow ( fw );
        dispose();
        props.addObserver ( ( ProgressWindow ) fw );
        fw.show();
        checkOK();
        // The brightness run happens off the event thread so the progress window can repaint; the
        // settings are read from the widgets when the thread starts.
        Thread t = new Thread ()
          {
          public void run ()
            {
            dc.doBrightness ( props, getFieldsX(), getFieldsY(), getManDark(),
              getManBright(), getColorCorrection() );
            // The counter is advanced only for runs that were not cancelled.
            if ( !props.isCancelled() )
              GlobalInfos.incNumUpTo ( 100 );
            // Cleanup runs whether or not the run was cancelled, releasing the progress window and
            // the main window's foreground slot.
            fw.dispose();
            mw.setForegroundWindow ( null );
            }
          };
        t.start();
        }
      }
    );
    btnCancel.addActionListener ( new ActionListener ()
      {
      public void actionPerformed ( ActionEvent e )
        {
        dispose();
        }
      }
    );

    btnPreview.addActionListener ( new ActionListener ()
      {
      public void actionPerformed ( ActionEvent e )
        {
        // Shadows the constructor's screen size: the preview fits within a third of the screen in
        // each direction, shaped to the image's aspect ratio by Utils.getSize.
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width / 3;
        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height / 3;
        float imageAspect =
          (float) dc.getImage().getWidth() / dc.getImage().getHeight();
        int[] size = Utils.getSize ( screenWidth, screenHeight, imageAspect );
        int pwWidth = size[0];
        int pwHeight = size[1];
        // The preview is created lazily and reused while open; a later click only shows it again.
        if ( previewWindow == null )
          {
          previewWindow =
            new PreviewWindow ( lang,
              new IPreviewGenerator()
                {
                public Image getPreviewImage ( int imageWidth, int imageHeight,
                  int viewportWidth, int viewportHeight, int viewportX,
                  int viewportY )
                  {
                  // Called by the preview for each redraw, so it always renders with the settings
                  // currently shown in this frame rather than those at creation time.
                  return dc.getBrightnessPreviewImage ( imageWidth, imageHeight,
                    viewportWidth, viewportHeight, viewportX, viewportY,
                    getFieldsX(), getFieldsY(), getManDark(), getManBright(),
                    getColorCorrection() );
                  }
                }, imageAspect, pwWidth, pwHeight,
              getX() + getWidth(), getY()
            );
          // The preview opens flush with this frame's right edge and top. Its close listener below
          // clears the reference so the next Preview click builds a new window and redraw calls
          // are skipped meanwhile.
          previewWindow.addWindowListener ( new WindowListener ()
            {
            public void windowOpened ( WindowEvent event )
              {
              //not interested
              }
            public void windowClosing ( WindowEvent event )
              {
              //not interested
              }
            public void windowClosed ( WindowEvent event )
              {
              //the window was closed
              previewWindow = null;
              }
            public void windowIconified ( WindowEvent event )
              {
              //not interested
              }
            public void windowDeiconified ( WindowEvent event )
              {
              //not interested
              }
            public void windowActivated ( WindowEvent event )
              {
              //not interested
              }
            public void windowDeactivated ( WindowEvent event )
              {
              //not interested
              }
            } );
          }
        previewWindow.show();
        }
      }
    );
    contentPane.add ( buttons, BorderLayout.SOUTH );

    // add listener to radio buttons
    ButtonGroup brightnessGroup = new ButtonGroup();
    brightnessGroup.add ( rbtAuto );
    brightnessGroup.add ( rbtAdvanced );
    // Switching modes first updates which size widgets are enabled, then rechecks, so choosing
    // advanced with empty or invalid fields disables OK and Preview.
    ActionListener al = new ActionListener ()
      {
      public void actionPerformed ( ActionEvent e )
        {
        setWidgets();
        checkOK();
        }
      };
    rbtAuto.addActionListener ( al );
    rbtAdvanced.addActionListener ( al );
    // Sets the initial enabled state: auto is selected, so the size fields start disabled.
    setWidgets();

    // The first pack gives the buttons real sizes; before layout their widths are zero and could
    // not be compared.
    pack();

    // equalize width of buttons
    int maxWidth =
      Math.max (
          btnOK.getWidth(),
          Math.max ( btnCancel.getWidth(), btnPreview.getWidth() )
      );
    Dimension dimOK = new Dimension ( maxWidth, btnOK.getHeight() );
    Dimension dimCancel = new Dimension ( maxWidth, btnCancel.getHeight() );
    Dimension dimPreview = new Dimension ( maxWidth, btnPreview.getHeight() );
    btnOK.setSize ( dimOK );
    btnCancel.setSize ( dimCancel );
    btnPreview.setSize ( dimPreview );
    btnOK.setPreferredSize ( dimOK );
    btnCancel.setPreferredSize ( dimCancel );
    btnPreview.setPreferredSize ( dimPreview );

    // Repacks with the equalized preferred sizes. The frame is then placed left of centre by
    // dividing the free width by 2.2, e.g. a 1920 pixel screen and a 500 pixel frame give x 645
    // instead of 710, leaving more room for the preview opened at its right.
    pack();

    // position window
    setLocation (
        ( int ) ( ( screenWidth - getWidth() ) / 2.2 ),
        ( screenHeight - getHeight() ) / 2
    );
    }


  /**
   * Converts the percentage into a field count: 25 gives 1 / 0.25 = 4 fields, 30 gives 3.33,
   * rounded to 3, and 150 gives 0.67, rounded to 1. Sizes above 200 percent round to 0, which the
   * max lifts to 1. Auto mode always means a single field.
   */
  public int getFieldsX()
    {
    if ( rbtAdvanced.isSelected() )
      return Math.max ( 1, ( int ) Math.round ( 1.0 / ( 0.01 * width ) ) );
    else
      return 1;
    }


  /**
   * Same conversion as getFieldsX, applied to the vertical size; 10 percent gives 10 fields.
   */
  public int getFieldsY()
    {
    if ( rbtAdvanced.isSelected() )
      return Math.max ( 1, ( int ) Math.round ( 1.0 / ( 0.01 * height ) ) );
    else
      return 1;
    }


  /**
   * With manual correction off this returns 0, the dark slider's start value.
   */
  public int getManDark()
    {
    if ( chkManual.isSelected() )
      return sldDark.getValue();
    else
      return 0;
    }


  /**
   * With manual correction off this returns 100, the bright slider's start value.
   */
  public int getManBright()
    {
    if ( chkManual.isSelected() )
      return sldBright.getValue();
    else
      return 100;
    }


  public boolean getColorCorrection()
    {
    return chkColor.isSelected();
    }


  /**
   * Checks whether the input is ok or not.
   */
  final void checkOK()
    {
    boolean result = true;
    try
      {
      // Commas become dots, so "12,5" parses as 12.5. Empty or non-numeric text throws and is
      // caught as invalid. width is stored before height is parsed, so a bad vertical entry can
      // still update width.
      width = Float.parseFloat ( txtHor.getText().replaceAll ( ",", "." ) );
      height = Float.parseFloat ( txtVert.getText().replaceAll ( ",", "." ) );
      result = result && width > 0;
      result = result && height > 0;
      }
    catch ( Exception ex )
      {
      result = false;
      }
    // Auto mode never reads the size fields, so it counts as valid whatever they hold.
    result = result || rbtAuto.isSelected();
    // An open preview is refreshed only for valid input.
    if ( result && ( previewWindow != null ) )
      previewWindow.redraw (
          (float) dc.getImage().getWidth() / dc.getImage().getHeight() );
    // enable/disable buttons
    btnOK.setEnabled ( result );
    btnPreview.setEnabled ( result );
    }


  /**
   * Size widgets are enabled only in advanced mode; the brightness sliders follow the manual check
   * box instead.
   */
  private void setWidgets ()
    {
    lblFieldSize.setEnabled ( rbtAdvanced.isSelected() );
    txtHor.setEnabled ( rbtAdvanced.isSelected() );
    lblX.setEnabled ( rbtAdvanced.isSelected() );
    txtVert.setEnabled ( rbtAdvanced.isSelected() );
    lblPercent.setEnabled ( rbtAdvanced.isSelected() );
    }

  }
