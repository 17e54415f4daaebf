package gui.swing;

import data.ProgressProperties;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import resources.Text;

/**
 * Frame that shows a message while a run works in a thread, with its progress and a Cancel button
 * where the run's properties ask for them.
 */
public class ProgressWindow extends JFrame implements Observer
  {

  private ProgressProperties props;

  private JProgressBar progressBar = null;


  /**
   * Creates a progress window for the run with the given properties.
   * @param lang Index of the language used for the texts.
   */
  public ProgressWindow ( int lang, String message, ProgressProperties props )
    {
    this.props = props;

    setResizable ( false );
    // The window stays while the run works; the run disposes it.
    setDefaultCloseOperation ( WindowConstants.DO_NOTHING_ON_CLOSE );
    setTitle ( Text.LABEL_PLEASE_WAIT[lang] );
    setIconImage ( new ImageIcon ( ClassLoader.getSystemResource(
        "resources/Cam2ScanIcon.png" ) ).getImage() );
    // get size of screeen
    int width = Toolkit.getDefaultToolkit().getScreenSize().width;
    int height = Toolkit.getDefaultToolkit().getScreenSize().height;

    Container contentPane = getContentPane();
    contentPane.setLayout ( new BorderLayout() );
    JLabel lblMessage = new JLabel ( message );
    lblMessage.setBorder ( new EmptyBorder ( 10, 10, 10, 10 ) );
    contentPane.add ( lblMessage, BorderLayout.NORTH );

    if ( props.isShowProgress() )
      {
      progressBar = new JProgressBar ( 0, 100 );
      Container bar = new Container();
      bar.setLayout ( new FlowLayout ( FlowLayout.CENTER, 10, 0 ) );
      bar.add ( progressBar );
      contentPane.add ( bar, BorderLayout.CENTER );
      }

    if ( props.isCancelable() )
      {
      JButton btnCancel = new JButton ( Text.LABEL_CANCEL[lang] );
      btnCancel.addActionListener ( new ActionListener ()
        {
        public void actionPerformed ( ActionEvent e )
          {
          ProgressWindow.this.props.cancel();
          }
        }
      );
      Container buttons = new Container();
      buttons.setLayout ( new FlowLayout ( FlowLayout.CENTER, 10, 10 ) );
      buttons.add ( btnCancel );
      contentPane.add ( buttons, BorderLayout.SOUTH );
      }

    pack();

    setLocation (
        ( width - getWidth() ) / 2,
        ( height - getHeight() ) / 2
    );
    }


  /**
   * Observer callback: moves the bar to the progress of the run.
   */
  public void update ( Observable o, Object arg )
    {
    if ( progressBar != null )
      progressBar.setValue ( ( int ) props.getProgress() );
    }

  }
