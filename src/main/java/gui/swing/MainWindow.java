/*
 * Builds the program's main frame and turns its input into calls on the shared DialogCore: a large
 * overview panel and a smaller detail panel that DialogCore paints, a column of command buttons, a
 * menu bar and a point-properties box. The constructor registers the frame with dc as its dialog
 * provider. As an Observer, update refills the combo boxes and enables or disables the commands
 * from dc's state. The field fw names the secondary frame that currently owns the input; while it
 * is non-null, almost every handler just brings that frame forward instead of acting. Loading and
 * saving put a ProgressWindow into fw and run the DialogCore work on a new thread, which disposes
 * the window and clears fw when the work returns.
 */
package gui.swing;

import data.ProgressProperties;

import gui.generic.DialogCore;
import gui.generic.IDialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;
import utils.Preferences;

/**
 * Hauptfenster des Programms
 */
public class MainWindow
	extends JFrame
	implements IDialogs, Observer {
	/**
	 * Index into the Text label arrays; every visible string in this frame is read as
	 * Text.SOMETHING[lang].
	 */
	int lang = 0;
	DialogCore dc;
	JPanel pnlOverview;
	JPanel pnlDetail;
	private JScrollPane scrollPane;
	private JLabel lblProperties;
	private JLabel lblType;
	private JLabel lblPosition;
	private JComboBox cbxType;
	private JComboBox cbxPosition;
	/**
	 * Set by update while it refills cbxType, so the SELECTED events fired by removeAllItems,
	 * addItem and setSelectedItem are not sent back to dc as user choices.
	 */
	private boolean ignoreTypeChange = false;
	/**
	 * Same guard as ignoreTypeChange, for cbxPosition.
	 */
	private boolean ignorePositionChange = false;
	private JButton btnLoad;
	private JButton btnDefineOutline;
	private JButton btnStraighten;
	private JButton btnBrightness;
	private JButton btnSave;
	private JButton btnUndo;
	private JButton btnQuit;
	private JButton btnDelete;
	private DefineOutlineWindow outlineWindow;
	private StraightenWindow straightenWindow;
	private BrightnessWindow brightnessWindow;
	private SettingsWindow settingsWindow;
	/**
	 * Null means the main frame takes input itself; otherwise handlers call fw.show() and return.
	 * It is volatile because the load and save worker threads clear it.
	 */
	volatile JFrame fw = null; // Dieser Frame erhaelt den Fokus
	/**
	 * True from the start of a load until its worker thread finishes, so a second drop or open is
	 * ignored instead of starting a parallel load.
	 */
	volatile boolean loadLock = false;
	private Preferences prefs = null;
	/**
	 * Read once per class. When this system property is set, the File menu uses the MACMENU_FILE
	 * label and leaves out its Quit item.
	 */
	private static String mrj = System.getProperty("mrj.version");

	private JMenu mnuFile;
	private JMenu mnuEdit;
	private JMenu mnuImage;
	private JMenu mnuHelp;

	private JMenuItem mnuFileOpen;
	private JMenuItem mnuFileSave;
	private JMenuItem mnuFilePageSetup;
	private JMenuItem mnuFilePrint;
	private JMenuItem mnuFileQuit;

	private JMenuItem mnuEditUndo;
	private JMenuItem mnuEditSettings;

	private JMenuItem mnuImageOutline;
	private JMenuItem mnuImageStraighten;
	private JMenuItem mnuImageBrightness;

	private JMenuItem mnuHelpDoc;
	private JMenuItem mnuHelpAbout;

	/**
	 * Konstruktor
	 */
	public MainWindow(int lang, DialogCore dc, Preferences prefs) {
		this.lang = lang;
		this.dc = dc;
		this.prefs = prefs;

		// Registers this frame with dc through the IDialogs interface.
		dc.setDialogs(this);

		outlineWindow = new DefineOutlineWindow(lang, dc);
		outlineWindow.addWindowListener(new WindowListener() {
			public void windowOpened(WindowEvent arg0) {
			}

			public void windowClosing(WindowEvent arg0) {
			}

			public void windowClosed(WindowEvent arg0) {
				// Clears fw whichever frame it holds at the time.
				fw = null;
			}

			public void windowIconified(WindowEvent arg0) {
			}

			public void windowDeiconified(WindowEvent arg0) {
			}

			public void windowActivated(WindowEvent arg0) {
			}

			public void windowDeactivated(WindowEvent arg0) {
			}
		});
		straightenWindow = new StraightenWindow(lang, dc, this);
		straightenWindow.addWindowListener(new WindowListener() {
			public void windowOpened(WindowEvent arg0) {
			}

			public void windowClosing(WindowEvent arg0) {
			}

			public void windowClosed(WindowEvent arg0) {
				// Clears fw only if it still refers to a StraightenWindow, so a different
				// foreground frame set in the meantime keeps the input.
				if (fw instanceof StraightenWindow) {
					fw = null;
				}
			}

			public void windowIconified(WindowEvent arg0) {
			}

			public void windowDeiconified(WindowEvent arg0) {
			}

			public void windowActivated(WindowEvent arg0) {
			}

			public void windowDeactivated(WindowEvent arg0) {
			}
		});
		brightnessWindow = new BrightnessWindow(lang, dc, this);
		brightnessWindow.addWindowListener(new WindowListener() {
			public void windowOpened(WindowEvent arg0) {
			}

			public void windowClosing(WindowEvent arg0) {
			}

			public void windowClosed(WindowEvent arg0) {
				// Clears fw only while it still refers to a BrightnessWindow.
				if (fw instanceof BrightnessWindow) {
					fw = null;
				}
			}

			public void windowIconified(WindowEvent arg0) {
			}

			public void windowDeiconified(WindowEvent arg0) {
			}

			public void windowActivated(WindowEvent arg0) {
			}

			public void windowDeactivated(WindowEvent arg0) {
			}
		});
		settingsWindow = new SettingsWindow(lang, this, straightenWindow);
		settingsWindow.addWindowListener(new WindowListener() {
			public void windowOpened(WindowEvent arg0) {
			}

			public void windowClosing(WindowEvent arg0) {
			}

			public void windowClosed(WindowEvent arg0) {
				// Clears fw only while it still refers to a SettingsWindow.
				if (fw instanceof SettingsWindow) {
					fw = null;
				}
			}

			public void windowIconified(WindowEvent arg0) {
			}

			public void windowDeiconified(WindowEvent arg0) {
			}

			public void windowActivated(WindowEvent arg0) {
			}

			public void windowDeactivated(WindowEvent arg0) {
			}
		});
		Object size = prefs.get("Cam2Scan.WindowSize");
		Object location = prefs.get("Cam2Scan.WindowLocation");
		// The stored geometry is used only when both entries exist and have the expected types;
		// anything else falls back to a size derived from the screen.
		if (size == null
			|| location == null
			|| (!(size instanceof Dimension))
			|| (!(location instanceof Point))) {
			int width = Toolkit.getDefaultToolkit().getScreenSize().width;
			int height = Toolkit.getDefaultToolkit().getScreenSize().height;
			// For example, a 1920x1080 screen gives a 1881x972 frame at (19, 10); the int casts
			// truncate.
			setSize((int) (width * 0.98), (int) (height * 0.90));
			setLocation((int) (width * 0.01), (int) (height * 0.01));
		}
		else {
			setSize((Dimension) size);
			setLocation((Point) location);
		}

		setTitle(Text.LABEL_TITLE[lang]);
		setIconImage(
			new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());
		// Closing is handled by the listener below, so the window stays open when a secondary
		// frame is active or when dc.doQuit decides not to exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowListener() {
			public void windowOpened(WindowEvent arg0) {
			}
			public void windowClosing(WindowEvent arg0) {
				// Unlike the Quit command, closing the window does not store the window size and
				// location in prefs.
				if (fw == null) {
					dc.doQuit();
				}
				else {
					fw.show();
				}
			}
			public void windowClosed(WindowEvent arg0) {
			}
			public void windowIconified(WindowEvent arg0) {
			}
			public void windowDeiconified(WindowEvent arg0) {
			}
			public void windowActivated(WindowEvent arg0) {
			}
			public void windowDeactivated(WindowEvent arg0) {
			}
		});

		// Menue aufbauen
		JMenuBar menuBar = new JMenuBar();
		if (mrj != null) {
			mnuFile = new JMenu(Text.MACMENU_FILE[lang]);
		}
		else {
			mnuFile = new JMenu(Text.MENU_FILE[lang]);
		}
		mnuFileOpen = new JMenuItem(Text.LABEL_OPEN[lang]);
		mnuFileSave = new JMenuItem(Text.LABEL_SAVE[lang]);
		mnuFilePageSetup = new JMenuItem(Text.LABEL_PAGESETUP[lang]);
		mnuFilePrint = new JMenuItem(Text.LABEL_PRINT[lang]);
		mnuFileQuit = new JMenuItem(Text.LABEL_QUIT[lang]);
		mnuFile.add(mnuFileOpen);
		mnuFile.add(mnuFileSave);
		// Page setup and print appear only when GlobalInfos.getType() is not 2; the same test
		// hides the outline and brightness commands below.
		if (GlobalInfos.getType() != 2) {
			mnuFile.addSeparator();
			mnuFile.add(mnuFilePageSetup);
			mnuFile.add(mnuFilePrint);
		}
		if (mrj == null) {
			mnuFile.addSeparator();
			mnuFile.add(mnuFileQuit);
		}
		menuBar.add(mnuFile);
		// Accelerators are set even on items that were not added to the menu.
		setMenuAccelerator(mnuFileOpen, 'O');
		setMenuAccelerator(mnuFileSave, 'S');
		setMenuAccelerator(mnuFilePrint, 'P');
		setMenuAccelerator(mnuFileQuit, 'Q');

		mnuEdit = new JMenu(Text.MENU_EDIT[lang]);
		mnuEditUndo = new JMenuItem(Text.LABEL_UNDO[lang]);
		mnuEditSettings = new JMenuItem(Text.LABEL_SETTINGS[lang]);
		mnuEdit.add(mnuEditUndo);
		mnuEdit.addSeparator();
		mnuEdit.add(mnuEditSettings);
		menuBar.add(mnuEdit);
		setMenuAccelerator(mnuEditUndo, 'Z');

		mnuImage = new JMenu(Text.MENU_IMAGE[lang]);
		mnuImageOutline = new JMenuItem(Text.LABEL_DEFINE_OUTLINE[lang]);
		mnuImageStraighten = new JMenuItem(Text.LABEL_STRAIGHTEN[lang]);
		mnuImageBrightness = new JMenuItem(Text.LABEL_BRIGHTNESS[lang]);
		if (GlobalInfos.getType() != 2) {
			mnuImage.add(mnuImageOutline);
		}
		mnuImage.add(mnuImageStraighten);
		if (GlobalInfos.getType() != 2) {
			mnuImage.add(mnuImageBrightness);
		}
		menuBar.add(mnuImage);

		mnuHelp = new JMenu(Text.MENU_HELP[lang]);
		mnuHelpAbout = new JMenuItem(Text.LABEL_ABOUT[lang]);
		mnuHelpDoc = new JMenuItem(Text.LABEL_DOC[lang]);
		mnuHelp.add(mnuHelpAbout);
		mnuHelp.addSeparator();
		mnuHelp.add(mnuHelpDoc);
		menuBar.add(mnuHelp);

		setJMenuBar(menuBar);

		Container pane = new Container();
		pane.setLayout(new BorderLayout());

		// Uebersichtsbild
		pnlOverview = new JPanel() {
			// The whole panel is drawn by dc at the panel's current size; no child components are
			// painted.
			public void paint(Graphics g) {
				dc.paintOverview(g, getWidth(), getHeight());
			}
		};
		// Focusable so that a mouse press can give it the focus and the key listener below
		// receives Delete, Backspace and Escape.
		pnlOverview.setFocusable(true);

		// Drag&Drop:
		Droppable droppable = new Droppable() {
			public void dragEnter(DropTargetDragEvent arg0) {
				// A file list is accepted and anything else rejected. dragExit and drop clear the
				// status, and the repaint shows the change.
				if (arg0.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					// DialogCore uses the drop status when it paints the overview, so each status
					// change is followed by a repaint.
					dc.setDropStatus(DialogCore.DROP_OK);
					component.repaint();
				}
				else {
					dc.setDropStatus(DialogCore.DROP_REJECTED);
					component.repaint();
				}
			}
			public void dragOver(DropTargetDragEvent arg0) {
			}
			public void dropActionChanged(DropTargetDragEvent arg0) {
			}
			public void dragExit(DropTargetEvent arg0) {
				dc.setDropStatus(DialogCore.DROP_CLEAR);
				component.repaint();
			}
			public void drop(DropTargetDropEvent arg0) {
				// The drop marker is cleared before the data is read, so it disappears even if the
				// drop is then rejected.
				dc.setDropStatus(DialogCore.DROP_CLEAR);
				component.repaint();
				Transferable tr;
				try {
					tr = arg0.getTransferable();
					if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
						arg0.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
						List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
						// Only the first file of a multi-file drop is loaded. loadImage does
						// nothing while a load runs or another frame holds fw, but the drop is
						// still reported as complete.
						if (fileList.size() > 0) {
							File f = (File) fileList.get(0);
							loadImage(f.getPath());
						}
						arg0.dropComplete(true);
					}
					else {
						arg0.rejectDrop();
					}
				} catch (UnsupportedFlavorException e) {
					arg0.rejectDrop();
				} catch (IOException e) {
				}
			}
			public void dragGestureRecognized(DragGestureEvent arg0) {
			}
		};
		// Makes the overview panel the drop target; the handlers above read it back as component.
		droppable.setComponent(pnlOverview);

		// Detailbild
		pnlDetail = new JPanel() {
			public void paint(Graphics g) {
				dc.paintDetail(g, getWidth(), getHeight());
			}
		};
		// getWidth() already returns the width set above, e.g. 1881 / 5 = 376 pixels; the resize
		// listener replaces this size later.
		pnlDetail.setPreferredSize(new Dimension(getWidth() / 5, getWidth() / 5));

		pnlOverview.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent arg0) {
			}
			public void mousePressed(MouseEvent arg0) {
				if (fw == null) {
					// Takes the keyboard focus so the key listener on this panel receives the
					// following keys.
					pnlOverview.requestFocusInWindow();
					// The left button starts a selection or action at the click point; any other
					// button clears the selection.
					if (arg0.getButton() == MouseEvent.BUTTON1) {
						dc.registerOverviewClick(arg0.getX(), arg0.getY());
					}
					else {
						dc.doUnselect();
					}
				}
				else {
					fw.show();
				}
			}
			public void mouseReleased(MouseEvent arg0) {
			}
			public void mouseEntered(MouseEvent arg0) {
			}
			public void mouseExited(MouseEvent arg0) {
			}
		});
		pnlOverview.addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent arg0) {
				if (fw == null) {
					dc.doOverviewDrag(arg0.getX(), arg0.getY());
				}
				else {
					fw.show();
				}
			}
			public void mouseMoved(MouseEvent arg0) {
				// Not gated by fw, so the cursor keeps following dc even while another frame holds
				// the input.
				pnlOverview.setCursor(dc.getOverviewCursor(arg0.getX(), arg0.getY()));
			}
		});
		pnlOverview.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent arg0) {
			}
			public void keyPressed(KeyEvent arg0) {
				if (fw == null) {
					switch (arg0.getKeyCode()) {
						// Backspace and Delete both delete the selected item, and Escape clears
						// the selection.
						case KeyEvent.VK_BACK_SPACE :
							dc.doDelete();
							break;
						case KeyEvent.VK_DELETE :
							dc.doDelete();
							break;
						case KeyEvent.VK_ESCAPE :
							dc.doUnselect();
							break;
					}
				}
				else {
					fw.show();
				}
			}
			public void keyReleased(KeyEvent arg0) {
			}
		});
		pnlDetail.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent arg0) {
			}
			public void mousePressed(MouseEvent arg0) {
				if (fw == null) {
					if (arg0.getButton() == MouseEvent.BUTTON1) {
						// The panel size is passed along with the point so that dc can map panel
						// coordinates onto its detail view.
						dc.registerDetailMouseDown(
							arg0.getX(),
							arg0.getY(),
							pnlDetail.getWidth(),
							pnlDetail.getHeight());
					}
				}
				else {
					fw.show();
				}
			}
			public void mouseReleased(MouseEvent arg0) {
				if (fw == null) {
					if (arg0.getButton() == MouseEvent.BUTTON1) {
						dc.registerDetailMouseUp(
							arg0.getX(),
							arg0.getY(),
							pnlDetail.getWidth(),
							pnlDetail.getHeight());
					}
				}
				else {
					fw.show();
				}
			}
			public void mouseEntered(MouseEvent arg0) {
			}
			public void mouseExited(MouseEvent arg0) {
			}
		});
		pnlDetail.addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent arg0) {
				if (fw == null) {
					dc.doDetailDrag(
						arg0.getX(),
						arg0.getY(),
						pnlDetail.getWidth(),
						pnlDetail.getHeight());
				}
				else {
					fw.show();
				}
			}
			public void mouseMoved(MouseEvent arg0) {
				pnlDetail.setCursor(
					dc.getDetailCursor(
						arg0.getX(),
						arg0.getY(),
						pnlDetail.getWidth(),
						pnlDetail.getHeight()));
			}
		});

		pane.add(pnlOverview, BorderLayout.CENTER);
		Container pane2 = new Container();
		pane2.setLayout(new BorderLayout());
		pane2.add(pnlDetail, BorderLayout.NORTH);
		Container pane3 = new Container();
		pane3.setLayout(new BorderLayout());
		btnLoad = new JButton(Text.LABEL_OPEN[lang]);
		btnDefineOutline = new JButton(Text.LABEL_DEFINE_OUTLINE[lang]);
		btnStraighten = new JButton(Text.LABEL_STRAIGHTEN[lang]);
		btnBrightness = new JButton(Text.LABEL_BRIGHTNESS[lang]);
		btnSave = new JButton(Text.LABEL_SAVE[lang]);
		btnUndo = new JButton(Text.LABEL_UNDO[lang]);
		btnQuit = new JButton(Text.LABEL_QUIT[lang]);
		btnDefineOutline.setEnabled(false);
		btnStraighten.setEnabled(false);
		btnBrightness.setEnabled(false);
		btnSave.setEnabled(false);
		btnUndo.setEnabled(false);
		mnuImageOutline.setEnabled(false);
		mnuImageStraighten.setEnabled(false);
		mnuImageBrightness.setEnabled(false);
		mnuFileSave.setEnabled(false);
		mnuFilePrint.setEnabled(false);
		mnuEditUndo.setEnabled(false);

		ActionListener l;
		l = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fw == null) {
					FileDialog fd =
						new FileDialog(MainWindow.this, Text.LABEL_OPEN[lang], FileDialog.LOAD);
					fd.setFilenameFilter(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							// DialogCore decides by file name alone which files the dialog lists.
							return dc.accept(name);
						}
					});
					fd.show();
					// getFile() is null when the dialog is cancelled; otherwise directory and file
					// name are joined into one path.
					if (fd.getFile() != null) {
						String name = fd.getDirectory() + fd.getFile();
						loadImage(name);
					}
				}
				else {
					fw.show();
				}
			}
		};
		btnLoad.addActionListener(l);
		mnuFileOpen.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fw == null) {
					// fw is set before the frame opens, so the main frame's input goes to the
					// outline window until its windowClosed listener clears fw.
					fw = outlineWindow;
					outlineWindow.show();
				}
				else {
					fw.show();
				}
			}
		};
		btnDefineOutline.addActionListener(l);
		mnuImageOutline.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fw == null) {
					fw = straightenWindow;
					straightenWindow.show();
				}
				else {
					fw.show();
				}
			}
		};
		btnStraighten.addActionListener(l);
		mnuImageStraighten.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fw == null) {
					fw = brightnessWindow;
					brightnessWindow.show();
				}
				else {
					fw.show();
				}
			}
		};
		btnBrightness.addActionListener(l);
		mnuImageBrightness.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fw == null) {
					// JPG is used without a choice when GlobalInfos.getType() is 2; otherwise the
					// user picks JPG or PNG.
					String imageFormat = "jpg";
					if (GlobalInfos.getType() != 2) {
						// Dateiformat auswaehlen
						final String[] preselection =
							(String[]) prefs.get("Cam2Scan.OutputFileFormat");
						// The stored value is a whole label array, so indexing it by lang shows
						// the last choice in the current language even if it was saved under
						// another one.
						String lastSelection =
							preselection == null ? Text.LABEL_JPG[lang] : preselection[lang];
						final String selection =
							(String) JOptionPane.showInputDialog(
								MainWindow.this,
								Text.MESSAGE_SELECT_FORMAT[lang],
								Text.LABEL_SAVE[lang],
								JOptionPane.QUESTION_MESSAGE,
								null,
								new String[] { Text.LABEL_JPG[lang], Text.LABEL_PNG[lang] },
								lastSelection);
						// Cancelling the format choice ends the command before any file dialog
						// opens.
						if (selection == null) {
							return; // Breche ab!
						}
						else if (selection.equals(Text.LABEL_PNG[lang])) {
							imageFormat = "png";
							// The whole Text.LABEL_PNG array is stored, not the single label, so
							// the lookup by lang above works for every language.
							prefs.put("Cam2Scan.OutputFileFormat", Text.LABEL_PNG);
						}
						else if (selection.equals(Text.LABEL_JPG[lang])) {
							imageFormat = "jpg";
							prefs.put("Cam2Scan.OutputFileFormat", Text.LABEL_JPG);
						}
					}
					// Datei speichern
					FileDialog fd =
						new FileDialog(MainWindow.this, Text.LABEL_SAVE[lang], FileDialog.SAVE);
					fd.show();
					if (fd.getFile() != null) {
						String name = fd.getDirectory() + fd.getFile();
						// The check is case-sensitive: choosing PNG and typing scan gives
						// scan.png, while scan.PNG becomes scan.PNG.png.
						if (!name.endsWith("." + imageFormat)) {
							name = name + "." + imageFormat;
						}
						final URI uri = new File(name).toURI();
						// Copied into final locals because the anonymous thread below can only
						// capture final variables.
						final String finalFormat = imageFormat;
						ProgressProperties props = new ProgressProperties(false, false);
						fw =
							new ProgressWindow(
								lang,
								Text.MESSAGE_SAVING_IMAGE[lang],
								props);
						// The progress window observes the same props object it was built with.
						props.addObserver((ProgressWindow) fw);
						fw.show();
						// Erzeuge Prozess-Thread:
						Thread t = new Thread() {
							public void run() {
								// The save runs off the event thread; fw stays set, and so blocks
								// other commands, until doSave returns and the worker disposes the
								// window and clears fw.
								dc.doSave(uri, finalFormat);
								fw.dispose();
								fw = null;
							}
						};
						// Thread starten:
						t.start();
					}
				}
				else {
					fw.show();
				}
			}
		};
		btnSave.addActionListener(l);
		mnuFileSave.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fw == null) {
					dc.doPageSetup();
				}
				else {
					fw.show();
				}
			}
		};
		mnuFilePageSetup.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fw == null) {
					dc.doPrint();
				}
				else {
					fw.show();
				}
			}
		};
		mnuFilePrint.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fw == null) {
					dc.doBack();
				}
				else {
					fw.show();
				}
			}
		};
		btnUndo.addActionListener(l);
		mnuEditUndo.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Size and location are stored and written before the fw check, so they are saved
				// even when a secondary frame is active and no quit follows.
				prefs.put("Cam2Scan.WindowSize", getSize());
				prefs.put("Cam2Scan.WindowLocation", getLocation());
				prefs.save();
				if (fw == null) {
					dc.doQuit();
				}
				else {
					fw.show();
				}
			}
		};
		btnQuit.addActionListener(l);
		mnuFileQuit.addActionListener(l);

		mnuEditSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fw == null) {
					fw = settingsWindow;
					settingsWindow.show();
				}
				else {
					fw.show();
				}
			}
		});

		mnuHelpAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Container c = new Container();
				c.setLayout(new BorderLayout(10, 10));
				// Wrapping the text in html tags makes the JLabel render Text.MESSAGE_ABOUT as
				// HTML.
				StringBuffer message = new StringBuffer("<html>");
				message.append(Text.MESSAGE_ABOUT[lang]);
				message.append("</html>");
				c.add(new JLabel(message.toString()), BorderLayout.CENTER);
				JOptionPane.showMessageDialog(null, c, Text.LABEL_TITLE[lang], JOptionPane.INFORMATION_MESSAGE);
			}
		});

		mnuHelpDoc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Any exception while creating or showing the documentation window becomes an
				// error dialog instead of reaching the event thread.
				try {
					DocumentationWindow w = new DocumentationWindow(lang);
					w.show();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, Text.MESSAGE_DOC_ERROR[lang], Text.LABEL_DOC[lang], JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel commands = new JPanel();
		commands.setBorder(new EmptyBorder(10, 10, 10, 10));
		// addLine returns a fresh nested container, so each call places the next button below the
		// previous one at the top of the panel.
		Container temp = addLine(btnLoad, commands);
		if (GlobalInfos.getType() != 2) {
			temp = addLine(btnDefineOutline, temp);
		}
		temp = addLine(btnStraighten, temp);
		if (GlobalInfos.getType() != 2) {
			temp = addLine(btnBrightness, temp);
		}
		temp = addLine(btnSave, temp);
		temp = addLine(btnUndo, temp);
		temp = addLine(btnQuit, temp);
		pane3.add(commands, BorderLayout.NORTH);

		// Punkt bearbeiten
		lblProperties = new JLabel(Text.LABEL_POINT_PROPERTIES[lang]);
		lblType = new JLabel(Text.LABEL_TYPE[lang]);
		// Starts with a single placeholder item; update replaces the items with the types and
		// positions from dc.
		cbxType = new JComboBox(new String[] { Text.LABEL_NO_POINT_SELECTED[lang] });
		lblPosition = new JLabel(Text.LABEL_POSITION[lang]);
		cbxPosition = new JComboBox(new String[] { Text.LABEL_NO_POINT_SELECTED[lang] });
		JPanel pnlSeperator = new JPanel();
		pnlSeperator.setPreferredSize(new Dimension(10, 10));
		pnlSeperator.setOpaque(false);
		btnDelete = new JButton(Text.LABEL_DELETE[lang]);

		lblProperties.setEnabled(false);
		lblProperties.setBorder(new EmptyBorder(0, 0, 5, 0));
		lblType.setEnabled(false);
		lblType.setBorder(new EmptyBorder(0, 0, 0, 5));
		lblType.setHorizontalAlignment(SwingConstants.TRAILING);
		lblPosition.setEnabled(false);
		lblPosition.setBorder(new EmptyBorder(0, 0, 0, 5));
		lblPosition.setHorizontalAlignment(SwingConstants.TRAILING);
		cbxType.setEnabled(false);
		cbxPosition.setEnabled(false);
		btnDelete.setEnabled(false);

		cbxType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if (fw == null) {
					if (arg0.getStateChange() == ItemEvent.SELECTED
						&& (!ignoreTypeChange)) {
						// The selected item is passed to dc as it stands; update puts the items
						// into the box from dc.getAvailableTypes().
						dc.setSelectedPointType(arg0.getItem());
					}
				}
				else {
					fw.show();
				}
			}
		});
		cbxPosition.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if (fw == null) {
					if (arg0.getStateChange() == ItemEvent.SELECTED
						&& (!ignorePositionChange)) {
						dc.setSelectedPointPosition(arg0.getItem());
					}
				}
				else {
					fw.show();
				}
			}
		});
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fw == null) {
					dc.doDelete();
				}
				else {
					fw.show();
				}
			}
		});

		JPanel type = new JPanel();
		type.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		type.add(lblType);
		type.add(cbxType);
		JPanel position = new JPanel();
		position.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		position.add(lblPosition);
		position.add(cbxPosition);
		JPanel properties = new JPanel();
		properties.setBorder(new EmptyBorder(10, 10, 10, 10));
		temp = addLine(lblProperties, properties);
		temp = addLine(type, temp);
		temp = addLine(position, temp);
		temp = addLine(pnlSeperator, temp);
		temp = addLine(btnDelete, temp);
		scrollPane = new JScrollPane(properties);
		// Uses the same width-based starting size as pnlDetail, so the detail view and this box
		// begin equally large.
		scrollPane.setPreferredSize(new Dimension(getWidth() / 5, getWidth() / 5));

		pane3.add(scrollPane, BorderLayout.CENTER);
		pane2.add(pane3, BorderLayout.CENTER);
		pane.add(pane2, BorderLayout.WEST);

		getContentPane().add(pane);
		// The frame is shown before the type and position labels are equalized and then shown
		// again afterwards.
		show();

		ArrayList labels = new ArrayList();
		labels.add(lblType);
		labels.add(lblPosition);
		GUIUtils.equalizeWidgets(labels, 0, 0, 1);
		show();

		addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent arg0) {
				// The detail panel and the properties box become squares of a third of the smaller
				// frame dimension, never below 100; e.g. 1881x972 gives min(627, 324) = 324, and
				// 240x200 gives min(80, 66) = 66, which is raised to 100.
				int size = Math.max(100, Math.min(getWidth() / 3, getHeight() / 3));
				pnlDetail.setPreferredSize(new Dimension(size, size));
				scrollPane.setPreferredSize(new Dimension(size, size));
			}
			public void componentMoved(ComponentEvent arg0) {
			}
			public void componentShown(ComponentEvent arg0) {
			}
			public void componentHidden(ComponentEvent arg0) {
			}
		});
	}

	/**
	 * Vordergrundfenster setzen
	 */
	public void setForegroundWindow(JFrame window) {
		// Lets other code hand the input to a given frame, or pass null to give it back to the
		// main window.
		fw = window;
	}
	public void errorMessage(String message) {
		JOptionPane.showMessageDialog(this, message, Text.LABEL_ERROR[lang], JOptionPane.ERROR_MESSAGE);
	}
	public boolean quitDialog() {
		// Only an explicit Yes returns true; No or closing the dialog returns false.
		int result =
			JOptionPane.showConfirmDialog(
				this,
				Text.MESSAGE_CONFIRM_QUIT[lang],
				Text.LABEL_QUIT[lang],
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.YES_OPTION) {
			return true;
		}
		else {
			return false;
		}
	}
	public void openURL(String url) {
		GUIUtils.openURL(url);
	}

	/**
	 * Called by the observed model; arg0 and arg1 are passed unchanged to the outline window at
	 * the end.
	 */
	public void update(Observable arg0, Object arg1) {
		boolean selected = dc.isPointSelected();
		pnlOverview.repaint();
		pnlDetail.repaint();

		List types = dc.getAvailableTypes();
		List positions = dc.getAvailablePositions();

		// Punkteigenschaften-Auswahlboxen
		ignoreTypeChange = true;
		cbxType.removeAllItems();
		Iterator it = types.iterator();
		while (it.hasNext()) {
			cbxType.addItem(it.next());
		}
		// With no point selected the box keeps whatever item Swing selects after the refill, and
		// it is disabled below.
		if (selected) {
			cbxType.setSelectedItem(dc.getSelectedPointType());
		}
		ignoreTypeChange = false;
		ignorePositionChange = true;
		cbxPosition.removeAllItems();
		it = positions.iterator();
		while (it.hasNext()) {
			cbxPosition.addItem(it.next());
		}
		if (selected) {
			cbxPosition.setSelectedItem(dc.getSelectedPointPosition());
		}
		ignorePositionChange = false;

		lblProperties.setEnabled(selected);
		lblType.setEnabled(selected);
		cbxType.setEnabled(selected);
		lblPosition.setEnabled(selected);
		cbxPosition.setEnabled(selected);
		btnDelete.setEnabled(selected);
		// Outline and brightness only need an image, while straighten, save, print and undo each
		// ask dc for their own condition; print follows canDoSave.
		btnDefineOutline.setEnabled(dc.getImage() != null);
		btnStraighten.setEnabled(dc.canDoStraighten());
		btnBrightness.setEnabled(dc.getImage() != null);
		btnSave.setEnabled(dc.canDoSave());
		btnUndo.setEnabled(dc.canUndo());
		mnuImageOutline.setEnabled(dc.getImage() != null);
		mnuImageStraighten.setEnabled(dc.canDoStraighten());
		mnuImageBrightness.setEnabled(dc.getImage() != null);
		mnuFileSave.setEnabled(dc.canDoSave());
		mnuFilePrint.setEnabled(dc.canDoSave());
		mnuEditUndo.setEnabled(dc.canUndo());

		outlineWindow.update(arg0, arg1);
	}

	public Preferences getPrefs() {
		return prefs;
	}

	public void loadImage(String name) {
		// Triggert Laden eines Bildes (z.B. Drag'n'Drop)
		// Nothing loads while another window holds the frame, as with the Open button.
		if (!loadLock && fw == null) {
			loadLock = true;
			// The path becomes a file URI before being handed to dc.doLoad.
			final URI uri = new File(name).toURI();
			ProgressProperties props = new ProgressProperties(false, false);
			fw = new ProgressWindow(lang, Text.MESSAGE_OPENING_IMAGE[lang], props);
			props.addObserver((ProgressWindow) fw);
			fw.show();

			// Erzeuge Prozess-Thread:
			Thread t = new Thread() {
				public void run() {
					dc.doLoad(uri);
					// fw is disposed and cleared before loadLock is released, so once loadLock is
					// false a new load also finds fw free.
					fw.dispose();
					fw = null;
					loadLock = false;
				}
			};
			// Thread starten:
			t.start();
		}
	}

	/**
	 * Makes c a BorderLayout with comp on top and a new empty container filling the rest, and
	 * returns that container, so chained calls stack components from top to bottom. Any previous
	 * layout of c is replaced.
	 */
	private Container addLine(Component comp, Container c) {
		Container result = new Container();
		result.setLayout(new BorderLayout());
		c.setLayout(new BorderLayout());
		c.add(comp, BorderLayout.NORTH);
		c.add(result, BorderLayout.CENTER);
		return result;
	}

	private void setMenuAccelerator(JMenuItem mi, char acc) {
		KeyStroke ks =
			KeyStroke.getKeyStroke(acc, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		mi.setAccelerator(ks);
	}
}
