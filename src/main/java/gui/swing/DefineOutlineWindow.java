/*
 * Shows a small frame with buttons to load, save or reset the outline data held by dc, and to
 * close. Load and save pick a file through an AWT file dialog, keep to the .c2s extension and pass
 * the file's URI to dc. Reset asks for confirmation first. Any completed action disposes the
 * frame, while a cancelled choice leaves it open. As an Observer, update toggles Save and Reset by
 * whether dc reports defined points.
 */
package gui.swing;

import gui.generic.DialogCore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import resources.Text;

import utils.GUIUtils;

/**
 * Frame for buttons to load, save and reset outline data.
 */
public class DefineOutlineWindow extends JFrame implements Observer
  {

  /**
   * Language index kept so the listeners can pick dialog titles and messages.
   */
  private int lang;

  private JButton btnSave;
  private JButton btnReset;

  private DialogCore dc;


  public DefineOutlineWindow ( int lang, DialogCore dc )
    {
    this.lang = lang;
    this.dc = dc;

    setResizable ( false );
    setDefaultCloseOperation ( WindowConstants.DISPOSE_ON_CLOSE );
    setTitle ( Text.LABEL_DEFINE_OUTLINE[lang] );
    setIconImage ( new ImageIcon ( ClassLoader.getSystemResource(
        "resources/Cam2ScanIcon.png" ) ).getImage() );
    // get size of screeen
    int width = Toolkit.getDefaultToolkit().getScreenSize().width;
    int height = Toolkit.getDefaultToolkit().getScreenSize().height;

    JPanel labels = new JPanel();
    labels.setOpaque ( false );
    labels.setBorder ( new EmptyBorder ( 10, 10, 0, 10 ) );
    labels.setLayout ( new BorderLayout() );
    labels.add ( new JLabel ( Text.MESSAGE_DEFINE_OUTLINE[lang] ),
      BorderLayout.NORTH );
    labels.add ( new JLabel ( Text.MESSAGE_LOAD_SAVE_OUTLINE[lang] ),
      BorderLayout.SOUTH );
    JButton btnLoad = new JButton ( Text.LABEL_LOAD[lang] );
    btnSave = new JButton ( Text.LABEL_SAVE[lang] );
    btnReset = new JButton ( Text.LABEL_RESET_OUTLINE[lang] );
    JButton btnOK = new JButton ( Text.LABEL_OK[lang] );
    Container buttons = new Container();
    buttons.setLayout ( new FlowLayout ( FlowLayout.CENTER, 10, 10 ) );
    // Save and Reset stay disabled until update is called and dc reports defined points.
    btnSave.setEnabled ( false );
    btnReset.setEnabled ( false );
    buttons.add ( btnOK );
    buttons.add ( btnLoad );
    buttons.add ( btnSave );
    buttons.add ( btnReset );

    btnLoad.addActionListener (
      new ActionListener ()
        {

        public void actionPerformed ( ActionEvent e )
          {
          FileDialog fd = new FileDialog (
              DefineOutlineWindow.this, Text.LABEL_LOAD[lang], FileDialog.LOAD );
          // Only names ending in .c2s, in any letter case, are offered.
          fd.setFilenameFilter ( new FilenameFilter ()
            {
            public boolean accept ( File dir, String name )
              {
              return name.toLowerCase().endsWith ( ".c2s" );
              }
            }
          );
          fd.show();
          // getFile is null when the dialog is cancelled; the frame then stays open.
          if ( fd.getFile() != null )
            {
            String name = fd.getDirectory() + fd.getFile();
            dc.doLoadOutline ( new File ( name ).toURI() );
            dispose();
            }
          }
        }
      );

    btnSave.addActionListener (
      new ActionListener ()
        {

        public void actionPerformed ( ActionEvent e )
          {
          FileDialog fd = new FileDialog (
              DefineOutlineWindow.this, Text.LABEL_SAVE[lang], FileDialog.SAVE );
          fd.show();
          if ( fd.getFile() != null )
            {
            String name = fd.getDirectory() + fd.getFile();
            // The extension check ignores case, so "Outline.C2S" is kept while "outline" becomes
            // "outline.c2s".
            if ( !name.toLowerCase().endsWith ( ".c2s" ) )
              name += ".c2s";
            dc.doSaveOutline ( new File ( name ).toURI() );
            dispose();
            }
          }
        }
      );

    btnReset.addActionListener (
      new ActionListener ()
        {

        public void actionPerformed ( ActionEvent e )
          {
          // Only a YES answer resets; NO or closing the confirmation leaves the outline unchanged
          // and the frame open.
          int result = JOptionPane.showConfirmDialog (
              DefineOutlineWindow.this,
              Text.MESSAGE_CONFIRM_RESET[lang],
              Text.LABEL_RESET_OUTLINE[lang],
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
          if ( result == JOptionPane.YES_OPTION )
            {
            dc.doResetOutline();
            dispose();
            }
          }
        }
      );

    btnOK.addActionListener (
      new ActionListener ()
        {

        public void actionPerformed ( ActionEvent e )
          {
          dispose();
          }
        }
      );
    getContentPane().add ( labels, BorderLayout.NORTH );
    getContentPane().add ( buttons, BorderLayout.SOUTH );
    // The first pack sets real button sizes so their widths can be equalized.
    pack();
    // equalize widths of buttons
    ArrayList widgets = new ArrayList();
    widgets.add ( btnLoad );
    widgets.add ( btnSave );
    widgets.add ( btnReset );
    widgets.add ( btnOK );
    GUIUtils.equalizeWidgets ( widgets, 0, 0, 1 );

    // Repacks with the equalized buttons, then centres the frame, e.g. a 1920 by 1080 screen and a
    // 400 by 120 frame give 760, 480.
    pack();

    setLocation (
        ( width - getWidth() ) / 2,
        ( height - getHeight() ) / 2
    );
    }


  /**
   * The argument and source are ignored; both buttons simply follow the current result of
   * dc.pointsDefined().
   */
  public void update ( Observable o, Object arg )
    {
    btnSave.setEnabled ( dc.pointsDefined() );
    btnReset.setEnabled ( dc.pointsDefined() );
    }

  }
