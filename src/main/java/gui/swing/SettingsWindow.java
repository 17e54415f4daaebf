package gui.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;

/**
 * This is the Settings Dialog.
 */
public class SettingsWindow extends JFrame {
	
	/**
	 * Maps each format name shown in the combo box to an entry array whose element 3 is the value
	 * stored as the DefaultFormat preference.
	 */
	private Map formats;

	/**
	 * Creates a new SettingsWindow object.
	 */
	public SettingsWindow (int lang, final MainWindow mw, final StraightenWindow sw) {
		this.setResizable(false);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// Set the frame's title
		this.setTitle(Text.LABEL_SETTINGS[lang]);
		
		// Set the frame's icon
		this.setIconImage(new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());
        
        // Determine screen size
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        
        // Load available formats
        formats = GlobalInfos.getFormats();

        // The content pane controlling settings and buttons
		Container content = this.getContentPane();
		content.setLayout(new BorderLayout());
		
		// A sub-container containing all settings
		Container cnt = new Container();
		// The row count must match the rows added below, since the print mode row is left out for
		// type 2.
		if(GlobalInfos.getType() != 2) {
			cnt.setLayout(new GridLayout(4, 1));
		} else {
			// No print mode row for edition type 2
			cnt.setLayout(new GridLayout(3, 1));
		}
		
		// Language
		JLabel lblLang = new JLabel(Text.LABEL_LANGUAGE[lang]);
		lblLang.setBorder(new EmptyBorder(0, 0, 0, 5));
		lblLang.setHorizontalAlignment(SwingConstants.TRAILING);
		final JComboBox cbxLang = new JComboBox();
		for (int i = 0; i < Text.MISC_LANGUAGE_NAME.length; i++) {
			cbxLang.addItem(Text.MISC_LANGUAGE_NAME[i]);
		}
		Container languageSettings = new Container();
		languageSettings.setLayout(new FlowLayout(FlowLayout.LEFT));
		languageSettings.add(lblLang);
		languageSettings.add(cbxLang);
		// The stored language must be an Integer within the range of MISC_LANGUAGE_NAME.
		cbxLang.setSelectedIndex(((Integer)mw.getPrefs().get("Cam2Scan.Language")).intValue());
		
		// Default Filetype
		JLabel lblFormat = new JLabel(Text.LABEL_DEFAULT_FORMAT[lang]);
		lblFormat.setBorder(new EmptyBorder(0, 0, 0, 5));
		lblFormat.setHorizontalAlignment(SwingConstants.TRAILING);
		final JComboBox cbxFormat = new JComboBox(formats.keySet().toArray());
		Container formatSettings = new Container();
		formatSettings.setLayout(new FlowLayout(FlowLayout.LEFT));
		formatSettings.add(lblFormat);
		formatSettings.add(cbxFormat);
		// The stored default format is an array indexed by language. Its entry for the current
		// language has to equal a key of formats, otherwise the first format stays selected.
		cbxFormat.setSelectedItem(((String[])mw.getPrefs().get("Cam2Scan.DefaultFormat"))[lang]);
		
		// Default Resolution
		JLabel lblResolution = new JLabel(Text.LABEL_DEFAULT_RESOLUTION[lang]);
		lblResolution.setBorder(new EmptyBorder(0, 0, 0, 5));
		lblResolution.setHorizontalAlignment(SwingConstants.TRAILING);
		final JTextField txtResolution = new JTextField(5);
		JLabel lblDPI = new JLabel(Text.LABEL_DPI[lang]);
		Container resolutionSettings = new Container();
		resolutionSettings.setLayout(new FlowLayout(FlowLayout.LEFT));
		resolutionSettings.add(lblResolution);
		resolutionSettings.add(txtResolution);
		resolutionSettings.add(lblDPI);
		
		txtResolution.setText(mw.getPrefs().get("Cam2Scan.DefaultDPI").toString());
		
		// Print Mode
		JLabel lblPrintMode = new JLabel(Text.LABEL_PRINT_OUTPUT[lang]);
		lblPrintMode.setBorder(new EmptyBorder(0, 0, 0, 5));
		lblPrintMode.setHorizontalAlignment(SwingConstants.TRAILING);
		final JComboBox cbxPrintMode = new JComboBox();
		cbxPrintMode.addItem(Text.LABEL_ALWAYS_FIT[lang]);
		cbxPrintMode.addItem(Text.LABEL_FIT_WHEN_LARGER[lang]);
		cbxPrintMode.addItem(Text.LABEL_KEEP_SIZE[lang]);
		cbxPrintMode.setSelectedIndex(((Integer)mw.getPrefs().get("Cam2Scan.DefaultPrintMode")).intValue());
		Container printModeSettings = new Container();
		printModeSettings.setLayout(new FlowLayout(FlowLayout.LEFT));
		printModeSettings.add(lblPrintMode);
		printModeSettings.add(cbxPrintMode);
		
		// Add all settings
		cnt.add(languageSettings);
		cnt.add(formatSettings);
		cnt.add(resolutionSettings);
		if(GlobalInfos.getType() != 2) cnt.add(printModeSettings);
		content.add(cnt, BorderLayout.CENTER);
		
		// Create buttons
		Container cnt2 = new Container();
		cnt2.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		final JButton btnOK = new JButton(Text.LABEL_OK[lang]);
		final JButton btnCancel = new JButton(Text.LABEL_CANCEL[lang]);
		cnt2.add(btnOK);
		cnt2.add(btnCancel);

		this.getRootPane().setDefaultButton(btnOK);
		
		// Add buttons to content pane
		content.add(cnt2, BorderLayout.SOUTH);

		// Pack the window
		this.pack();
		
		// Distribute label and button widths evenly
		ArrayList widgets = new ArrayList();
		widgets.add(lblLang);
		widgets.add(lblFormat);
		widgets.add(lblResolution);
		if(GlobalInfos.getType() != 2) widgets.add(lblPrintMode);
		// Runs between the two packs: the labels and buttons need their packed sizes first, and
		// the second pack applies the equalized widths.
		GUIUtils.equalizeWidgets(widgets, 0, 0, 1);
		widgets.clear();
		widgets.add(btnOK);
		widgets.add(btnCancel);
		GUIUtils.equalizeWidgets(widgets, 0, 0, 1);
		
		// Pack again and set location
		this.pack();
		this.setLocation((screenWidth - this.getWidth()) / 2, (screenHeight - this.getHeight()) / 2);
		
		// OK button clicked
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 Integer newRes;
				 try {
					 newRes = Integer.valueOf(txtResolution.getText());
				 } catch (NumberFormatException ex) {
					 // Text that is not an integer changes nothing; the window stays open for a
					 // correction.
					 Toolkit.getDefaultToolkit().beep();
					 return;
				 }
				 Integer newLang = new Integer(cbxLang.getSelectedIndex());
				 Integer oldLang = (Integer)mw.getPrefs().get("Cam2Scan.Language");
				 mw.getPrefs().put("Cam2Scan.Language", newLang);
		      	 Object oldFormat = mw.getPrefs().get("Cam2Scan.DefaultFormat");
		      	 // The straighten window's format and resolution follow the new defaults only
		      	 // while they still equal the old ones, so a value picked there is kept. The names
		      	 // are compared by content, since the stored ones are read back from the file.
		      	 Object newFormat = ((Object[])formats.get(cbxFormat.getSelectedItem()))[3];
		      	 Object setFormat = ((Object[])formats.get(sw.getFormat()))[3];
		      	 if (Arrays.equals((Object[])setFormat, (Object[])oldFormat))
                    sw.setFormat(newFormat);
		      	 Integer oldRes = (Integer)mw.getPrefs().get("Cam2Scan.DefaultDPI");
		      	 Integer setRes = sw.getResolution();
		      	 if (setRes.equals(oldRes))
                    sw.setResolution(newRes);
		         mw.getPrefs().put("Cam2Scan.DefaultFormat", (Serializable)newFormat);
		         mw.getPrefs().put("Cam2Scan.DefaultDPI", newRes);
		         // Stored for type 2 as well; the hidden combo box still holds the value it was
		         // loaded with.
		         mw.getPrefs().put("Cam2Scan.DefaultPrintMode", new Integer(cbxPrintMode.getSelectedIndex()));
		         
		         mw.getPrefs().save();
		         
		         // The restart notice is shown after closing, in the newly chosen language.
		         dispose();

                if (!newLang.equals(oldLang)) {
                    // Tell the user to restart for the new language to apply
                    JOptionPane.showMessageDialog(
                            null,
                            Text.MESSAGE_LANGUAGE_RESTART[newLang.intValue()],
                            Text.LABEL_NOTICE[newLang.intValue()],
                            JOptionPane.INFORMATION_MESSAGE
                    );
                }
			}
		});
		
		
		// Cancel button clicked
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {			      	 
		         dispose();
		      }
		});
	}

}
