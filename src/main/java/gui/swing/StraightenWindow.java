package gui.swing;

import app.ApplicationCore;
import app.IPreviewGenerator;
import app.Utils;

import data.ProgressProperties;

import gui.generic.DialogCore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;

/**
 * Dialog to define the output format, resolution, rotation and mirror for straightening the image
 * along its outline.
 */
public class StraightenWindow extends JFrame
  {

  /**
   * Delay in milliseconds before typed sizes and resolutions are checked again by checkOK.
   */
  private static final int INPUT_DELAY = 1000;

  private int lang;

  /**
   * Preset formats by their names in the current language, see GlobalInfos.getFormats.
   */
  private Map formats;

  // output format
  private JRadioButton rbtPreset;
  private JRadioButton rbtCustom;
  private JComboBox cbxFormat;
  private JRadioButton rbtPortrait;
  private JRadioButton rbtLandscape;
  private JLabel lblSize;
  private JTextField txtWidth;
  private JLabel lblX;
  private JTextField txtHeight;
  private JComboBox cbxUnit;

  // resolution, rotation and mirror
  private JTextField txtResolution;
  private JCheckBox chkRotate;
  private JComboBox cbxRotate;
  private JCheckBox chkMirror;
  private JComboBox cbxMirror;

  // bottom buttons
  private JButton btnOK;
  private JButton btnPreview;

  // other
  private PreviewWindow previewWindow = null;
  private Timer inputTimer = null;

  /**
   * Resolution from txtResolution and custom size from txtWidth and txtHeight, written only by
   * checkOK.
   */
  private int resolution;
  private float width;
  private float height;

  /**
   * Size of the outline in pixels as DialogCore.estimateFormat gives it, taken each time the
   * window is shown.
   */
  private int[] estimate = new int[2];
  private DialogCore dc = null;


  /**
   * Creates a dialog to define the output format of the straightened image.
   * @param lang Index of the language used for the texts.
   */
  public StraightenWindow ( final int lang, final DialogCore dc, final MainWindow mw )
    {
    // When this dialog closes, an open preview window is closed with it.
    addWindowListener ( new WindowAdapter ()
      {
      public void windowClosed ( WindowEvent event )
        {
        if ( previewWindow != null )
          previewWindow.dispose();
        }
      }
    );
    // Each time the dialog is shown, the orientation follows the outline's shape.
    addComponentListener ( new ComponentAdapter ()
      {
      public void componentShown ( ComponentEvent event )
        {
        estimate = dc.estimateFormat();
        if ( estimate[1] > estimate[0] )
          rbtPortrait.setSelected ( true );
        else
          rbtLandscape.setSelected ( true );
        checkOK();
        }
      }
    );
    this.lang = lang;
    this.dc = dc;
    formats = GlobalInfos.getFormats();
    setResizable ( false );
    setDefaultCloseOperation ( WindowConstants.DISPOSE_ON_CLOSE );
    setTitle ( Text.LABEL_STRAIGHTEN[lang] );
    setIconImage ( new ImageIcon ( ClassLoader.getSystemResource(
        "resources/Cam2ScanIcon.png" ) ).getImage() );
    int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

    // basic layout
    Container contentPane = getContentPane();
    contentPane.setLayout ( new BorderLayout() );
    Container c = new Container();
    c.setLayout ( new GridLayout ( 6, 1 ) );

    // output format
    Container title = new Container();
    title.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 10 ) );
    title.add ( new JLabel ( Text.LABEL_OUTPUT_FORMAT[lang] ) );
    c.add ( title );

    // preset format and orientation
    Container preset = new Container();
    preset.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 0 ) );
    rbtPreset = new JRadioButton ( Text.LABEL_PRESET[lang] );
    cbxFormat = new JComboBox ( formats.keySet().toArray() );
    rbtPortrait = new JRadioButton ( Text.LABEL_PORTRAIT[lang] );
    rbtLandscape = new JRadioButton ( Text.LABEL_LANDSCAPE[lang] );
    preset.add ( rbtPreset );
    preset.add ( cbxFormat );
    preset.add ( rbtPortrait );
    preset.add ( rbtLandscape );
    c.add ( preset );

    // custom size and unit
    Container custom = new Container();
    custom.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 0 ) );
    rbtCustom = new JRadioButton ( Text.LABEL_CUSTOM[lang] );
    lblSize = new JLabel ( Text.LABEL_SIZE[lang] );
    txtWidth = new JTextField ( 5 );
    lblX = new JLabel ( Text.LABEL_X[lang] );
    txtHeight = new JTextField ( 5 );
    cbxUnit = new JComboBox ( new String[] { Text.LABEL_PIXELS[lang],
      Text.LABEL_INCHES[lang], Text.LABEL_CM[lang], Text.LABEL_MM[lang] } );
    custom.add ( rbtCustom );
    custom.add ( lblSize );
    custom.add ( txtWidth );
    custom.add ( lblX );
    custom.add ( txtHeight );
    custom.add ( cbxUnit );
    c.add ( custom );

    // resolution
    Container res = new Container();
    res.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 0 ) );
    txtResolution = new JTextField ( 5 );
    res.add ( new JLabel ( Text.LABEL_RESOLUTION[lang] ) );
    res.add ( txtResolution );
    res.add ( new JLabel ( Text.LABEL_DPI[lang] ) );
    c.add ( res );

    // rotate and mirror, each off unless chosen
    Container rotate = new Container();
    rotate.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 0 ) );
    chkRotate = new JCheckBox ( Text.LABEL_ROTATE[lang] );
    cbxRotate = new JComboBox ( new String[] { Text.LABEL_ROTATE_LEFT[lang],
      Text.LABEL_ROTATE_RIGHT[lang], Text.LABEL_ROTATE_180[lang] } );
    rotate.add ( chkRotate );
    rotate.add ( cbxRotate );
    c.add ( rotate );
    Container mirror = new Container();
    mirror.setLayout ( new FlowLayout ( FlowLayout.LEFT, 10, 0 ) );
    chkMirror = new JCheckBox ( Text.LABEL_MIRROR[lang] );
    cbxMirror = new JComboBox ( new String[] { Text.LABEL_MIRROR_HORIZONTAL[lang],
      Text.LABEL_MIRROR_VERTICAL[lang] } );
    mirror.add ( chkMirror );
    mirror.add ( cbxMirror );
    c.add ( mirror );
    contentPane.add ( c, BorderLayout.CENTER );

    ButtonGroup formatGroup = new ButtonGroup();
    formatGroup.add ( rbtPreset );
    formatGroup.add ( rbtCustom );
    ButtonGroup orientationGroup = new ButtonGroup();
    orientationGroup.add ( rbtPortrait );
    orientationGroup.add ( rbtLandscape );
    rbtPreset.setSelected ( true );
    rbtPortrait.setSelected ( true );

    // bottom button panel
    Container buttons = new Container();
    buttons.setLayout ( new FlowLayout ( FlowLayout.CENTER, 10, 10 ) );
    btnOK = new JButton ( Text.LABEL_OK[lang] );
    JButton btnCancel = new JButton ( Text.LABEL_CANCEL[lang] );
    btnPreview = new JButton ( Text.LABEL_PREVIEW[lang] );
    buttons.add ( btnOK );
    buttons.add ( btnCancel );
    buttons.add ( btnPreview );
    getRootPane().setDefaultButton ( btnOK );
    contentPane.add ( buttons, BorderLayout.SOUTH );

    // initial format and resolution from the preferences
    setFormat ( mw.getPrefs().get ( "Cam2Scan.DefaultFormat" ) );
    setResolution ( ( Integer ) mw.getPrefs().get ( "Cam2Scan.DefaultDPI" ) );

    // Every choice updates the widgets, the buttons and an open preview.
    ActionListener al = new ActionListener ()
      {
      public void actionPerformed ( ActionEvent e )
        {
        setWidgets();
        checkOK();
        }
      };
    rbtPreset.addActionListener ( al );
    rbtCustom.addActionListener ( al );
    cbxFormat.addActionListener ( al );
    rbtPortrait.addActionListener ( al );
    rbtLandscape.addActionListener ( al );
    cbxUnit.addActionListener ( al );
    chkRotate.addActionListener ( al );
    cbxRotate.addActionListener ( al );
    chkMirror.addActionListener ( al );
    cbxMirror.addActionListener ( al );
    setWidgets();

    // Typed input is checked one INPUT_DELAY after typing pauses, as in BrightnessWindow.
    inputTimer = new Timer ( INPUT_DELAY, new ActionListener ()
      {
      public void actionPerformed ( ActionEvent e )
        {
        checkOK();
        }
      }
    );
    inputTimer.setRepeats ( false );
    CaretListener cl = new CaretListener ()
      {
      public void caretUpdate ( CaretEvent e )
        {
        inputTimer.restart();
        }
      };
    txtWidth.addCaretListener ( cl );
    txtHeight.addCaretListener ( cl );
    txtResolution.addCaretListener ( cl );

    btnOK.addActionListener ( new ActionListener ()
      {
      public void actionPerformed ( ActionEvent e )
        {
        final ProgressProperties props = new ProgressProperties ( true, true );
        final JFrame fw =
          new ProgressWindow (
              lang, Text.MESSAGE_PROCESS_IMAGE[lang], props );
        mw.setForegroundWindow ( fw );
        dispose();
        props.addObserver ( ( ProgressWindow ) fw );
        fw.show();
        // Processing runs off the event thread, so the progress window can repaint while it works.
        Thread t = new Thread ()
          {
          public void run ()
            {
            int[] size = getOutputSize();
            dc.doStraighten ( props, size[0], size[1], resolution,
              getRotateMode(), getMirrorMode() );
            // Only a run that was not cancelled is counted.
            if ( !props.isCancelled() )
              GlobalInfos.incNumUpTo ( 100 );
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
        // A third of the screen in each direction, with the aspect ratio of the output.
        float aspect = getAspectRatio();
        int[] size = Utils.getSize (
            Toolkit.getDefaultToolkit().getScreenSize().width / 3,
            Toolkit.getDefaultToolkit().getScreenSize().height / 3, aspect );
        // An open preview is reused. A new one opens to the right of this dialog.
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
                  return dc.getStraightenPreviewImage ( imageWidth, imageHeight,
                    viewportWidth, viewportHeight, viewportX, viewportY,
                    getRotateMode(), getMirrorMode() );
                  }
                }, aspect, size[0], size[1],
              getX() + getWidth(), getY()
            );
          previewWindow.addWindowListener ( new WindowAdapter ()
            {
            public void windowClosed ( WindowEvent event )
              {
              previewWindow = null;
              }
            }
          );
          }
        previewWindow.show();
        }
      }
    );

    pack();
    ArrayList widgets = new ArrayList();
    widgets.add ( btnOK );
    widgets.add ( btnCancel );
    widgets.add ( btnPreview );
    GUIUtils.equalizeWidgets ( widgets, 0, 0, 1 );
    pack();

    // position window
    setLocation (
        ( int ) ( ( screenWidth - getWidth() ) / 2.2 ),
        ( screenHeight - getHeight() ) / 2
    );
    }


  /**
   * Returns the name of the selected preset in the current language.
   */
  public String getFormat()
    {
    return ( String ) cbxFormat.getSelectedItem();
    }


  /**
   * Selects a preset.
   * @param format The names of the preset in all languages.
   */
  public void setFormat ( Object format )
    {
    cbxFormat.setSelectedItem ( ( ( String[] ) format )[lang] );
    checkOK();
    }


  public Integer getResolution()
    {
    return new Integer ( resolution );
    }


  public void setResolution ( Integer resolution )
    {
    txtResolution.setText ( resolution.toString() );
    checkOK();
    }


  /**
   * Returns the size of the output image in pixels. Presets are stored longer side first:
   * Landscape keeps that order and Portrait swaps it. The unknown preset takes the outline's size,
   * which a left or right rotation swaps.
   */
  private int[] getOutputSize()
    {
    float w = width;
    float h = height;
    Object unit = cbxUnit.getSelectedItem();
    if ( rbtPreset.isSelected() )
      {
      Object[] format = ( Object[] ) formats.get ( cbxFormat.getSelectedItem() );
      w = Float.parseFloat ( ( String ) format[0] );
      h = Float.parseFloat ( ( String ) format[1] );
      unit = format[2];
      boolean swap = rbtPortrait.isSelected();
      if ( w == 0 && h == 0 )
        {
        w = estimate[0];
        h = estimate[1];
        swap = getRotateMode() == ApplicationCore.ROTATE_LEFT
          || getRotateMode() == ApplicationCore.ROTATE_RIGHT;
        }
      if ( swap )
        {
        float temp = w;
        w = h;
        h = temp;
        }
      }
    return new int[] { toPixels ( w, unit ), toPixels ( h, unit ) };
    }


  private int getRotateMode()
    {
    if ( chkRotate.isSelected() )
      return new int[] { ApplicationCore.ROTATE_LEFT, ApplicationCore.ROTATE_RIGHT,
        ApplicationCore.ROTATE_180 }[cbxRotate.getSelectedIndex()];
    else
      return ApplicationCore.NO_ROTATE;
    }


  private int getMirrorMode()
    {
    if ( chkMirror.isSelected() )
      return new int[] { ApplicationCore.MIRROR_HORIZONTAL,
        ApplicationCore.MIRROR_VERTICAL }[cbxMirror.getSelectedIndex()];
    else
      return ApplicationCore.NO_MIRROR;
    }


  /**
   * Checks whether the input is ok or not.
   */
  final void checkOK()
    {
    boolean result = true;
    try
      {
      resolution = Integer.parseInt ( txtResolution.getText() );
      result = result && resolution > 0;
      // The custom size is read only when it is chosen. A comma is accepted as the decimal
      // separator.
      if ( rbtCustom.isSelected() )
        {
        width = Float.parseFloat ( txtWidth.getText().replaceAll ( ",", "." ) );
        height = Float.parseFloat ( txtHeight.getText().replaceAll ( ",", "." ) );
        result = result && width > 0;
        result = result && height > 0;
        }
      }
    catch ( Exception ex )
      {
      result = false;
      }
    // The preview redraws only for valid input.
    if ( result && ( previewWindow != null ) )
      previewWindow.redraw ( getAspectRatio() );
    // enable/disable buttons
    btnOK.setEnabled ( result );
    btnPreview.setEnabled ( result );
    }


  private float getAspectRatio()
    {
    int[] size = getOutputSize();
    return ( float ) size[0] / size[1];
    }


  /**
   * Pixels as given; inches, cm and mm at the resolution.
   */
  private int toPixels ( float value, Object unit )
    {
    if ( unit.equals ( Text.LABEL_INCHES[lang] ) )
      return Math.round ( value * resolution );
    else if ( unit.equals ( Text.LABEL_CM[lang] ) )
      return Math.round ( value / 2.54f * resolution );
    else if ( unit.equals ( Text.LABEL_MM[lang] ) )
      return Math.round ( value / 25.4f * resolution );
    else
      return Math.round ( value );
    }


  private void setWidgets ()
    {
    // The preset and the custom widgets are editable only when chosen.
    cbxFormat.setEnabled ( rbtPreset.isSelected() );
    rbtPortrait.setEnabled ( rbtPreset.isSelected() );
    rbtLandscape.setEnabled ( rbtPreset.isSelected() );
    lblSize.setEnabled ( rbtCustom.isSelected() );
    txtWidth.setEnabled ( rbtCustom.isSelected() );
    lblX.setEnabled ( rbtCustom.isSelected() );
    txtHeight.setEnabled ( rbtCustom.isSelected() );
    cbxUnit.setEnabled ( rbtCustom.isSelected() );
    cbxRotate.setEnabled ( chkRotate.isSelected() );
    cbxMirror.setEnabled ( chkMirror.isSelected() );
    }

  }
