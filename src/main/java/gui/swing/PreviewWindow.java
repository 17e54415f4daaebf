package gui.swing;

import app.IPreviewGenerator;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import resources.Text;

/**
 * Frame that shows the preview of a dialog's result.
 */
public class PreviewWindow extends JFrame
  {

  private PreviewPanel pnlPreview;


  /**
   * Creates a preview window.
   * @param lang Index of the language used for the texts.
   * @param gen Generator of the preview images.
   * @param aspectRatio Aspect ratio of the previewed image.
   * @param width, height Size of the preview.
   * @param x, y Location of the window on the screen.
   */
  public PreviewWindow ( int lang, IPreviewGenerator gen, float aspectRatio,
    int width, int height, int x, int y )
    {
    setDefaultCloseOperation ( WindowConstants.DISPOSE_ON_CLOSE );
    setTitle ( Text.LABEL_PREVIEW[lang] );
    setIconImage ( new ImageIcon ( ClassLoader.getSystemResource(
        "resources/Cam2ScanIcon.png" ) ).getImage() );

    pnlPreview = new PreviewPanel ( gen, aspectRatio );
    pnlPreview.setPreferredSize ( new Dimension ( width, height ) );
    JLabel lblHint = new JLabel ( Text.MESSAGE_PREVIEW[lang] );
    lblHint.setBorder ( new EmptyBorder ( 5, 5, 5, 5 ) );
    getContentPane().setLayout ( new BorderLayout() );
    getContentPane().add ( pnlPreview, BorderLayout.CENTER );
    getContentPane().add ( lblHint, BorderLayout.SOUTH );
    pack();

    setLocation ( x, y );
    }


  /**
   * Redraws the preview with a new aspect ratio.
   */
  public void redraw ( float aspectRatio )
    {
    pnlPreview.redraw ( aspectRatio );
    }

  }
