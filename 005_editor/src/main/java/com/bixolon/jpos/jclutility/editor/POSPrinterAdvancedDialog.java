/*
 * Provides a fixed-layout Swing dialog for editing advanced POS printer settings stored in a
 * JposEntry: default font, character set, image processing mode and brightness. setJposEntry loads
 * the entry's properties into the controls and clears the saved flag. The Save button writes the
 * control values back into the same entry, adding any missing properties, and fills run-length,
 * split-count, TwoColor and Threshold values from device property defaults through PropUtil. It
 * then sets the flag and disposes the dialog. setJposEntry must run before Save, because saving
 * reads both the entry and the font width list loaded from it.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;
import com.bixolon.jpos.prop.PropUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EmptyBorder;

public class POSPrinterAdvancedDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = -7407150727338898058L;
	
	private final JPanel contentPanel = new JPanel();
	private JButton saveButton;
	private JButton closeButton;
	

	private JposEntry jposEntry;
	/**
	 * True only after saveJposEntry has finished; setJposEntry resets it, so callers can read
	 * isSaveAdvOption after the dialog closes to learn whether the entry changed.
	 */
	private boolean saveAdvOption;
	
	
	/**
	 * Create the dialog.
	 */
	public POSPrinterAdvancedDialog() {
		setTitle("Advanced");
		setResizable(false);
		setBounds(100, 100, 440, 280);
		// With a null layout every control sits at the absolute bounds given in its block, so
		// resizing the dialog means editing those setBounds calls.
		getContentPane().setLayout(null);
		contentPanel.setBounds(43, 10, 347, 236);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		
		/* Create save button and close button */
		{
			saveButton = new JButton("Save");
			saveButton.addActionListener(this);
			saveButton.setBounds(161, 191, 74, 30);
			contentPanel.add(saveButton);
			saveButton.setActionCommand(ACTIONCMD_SAVE);
			// Pressing Enter anywhere in the dialog fires Save.
			getRootPane().setDefaultButton(saveButton);
		}
		{
			closeButton = new JButton("Close");
			closeButton.addActionListener(this);
			closeButton.setBounds(247, 191, 74, 30);
			contentPanel.add(closeButton);
			closeButton.setActionCommand(ACTIONCMD_CLOSE);
		}
		{
			spinner_Brightness = new JSpinner();
			spinner_Brightness.setBounds(201, 118, 120, 22);
			contentPanel.add(spinner_Brightness);
		}
		{
			JLabel lblImageBrightness = new JLabel("Image Brightness");
			lblImageBrightness.setBounds(12, 125, 124, 15);
			contentPanel.add(lblImageBrightness);
		}
		{
			JLabel lblFont = new JLabel("Default Font");
			lblFont.setBounds(12, 20, 124, 15);
			contentPanel.add(lblFont);
		}
		{
			cbDefaultFont = new JComboBox();
			cbDefaultFont.setBounds(201, 16, 120, 22);
			contentPanel.add(cbDefaultFont);
			// The first item added becomes the selection, so font A is shown unless
			// updateViewFromJposEntry picks B or C.
			cbDefaultFont.addItem("A");
			cbDefaultFont.addItem("B");
			cbDefaultFont.addItem("C");
		}
		{
			JLabel lblCharacterset = new JLabel("Characterset");
			lblCharacterset.setBounds(12, 55, 124, 15);
			contentPanel.add(lblCharacterset);
		}
		{
			cbCharacterset = new JComboBox();
			cbCharacterset.setBounds(201, 50, 120, 22);
			// Left empty here; updateViewFromJposEntry fills it from the entry's CharacterSetList.
			contentPanel.add(cbCharacterset);
		}
		{
			JLabel lblImageProcessing = new JLabel("Image Processing");
			lblImageProcessing.setBounds(12, 90, 124, 15);
			contentPanel.add(lblImageProcessing);
		}
		{
			cbImageProcessing = new JComboBox();
			cbImageProcessing.setBounds(201, 84, 120, 21);
			contentPanel.add(cbImageProcessing);
			cbImageProcessing.addItem("None");
			// A third item, "Grayscale", is appended later only when the entry's CapGrayscale is
			// true.
			cbImageProcessing.addItem("Mono Dithering");
		}
	}

	public boolean isSaveAdvOption() {
		return saveAdvOption;
	}

	/**
	 * The view is loaded before the flag is cleared; a NumberFormatException from a non-numeric
	 * property escapes from here.
	 */
	public void setJposEntry(JposEntry entry) {
		
		this.jposEntry = entry;
		updateViewFromJposEntry();
		saveAdvOption = false;
	}
	
	private void updateViewFromJposEntry() {
		
		/* Default Font & Swap Font C Option */
		if(jposEntry.hasPropertyWithName("RecLineCharsList")) {
			// Entry 0 of the comma list is font A's line width. A larger current RecLineChars
			// means B or C, and SwapFontC picks between them. Example: list "42,56", RecLineChars
			// 56, SwapFontC "true" gives 42 < 56, so "C" is selected. Otherwise A stays selected.
			recLineCharList= jposEntry.getPropertyValue("RecLineCharsList").split(",");
			int fontA = Integer.parseInt(recLineCharList[0]);
			int curFont = Integer.parseInt(jposEntry.getPropertyValue("RecLineChars"));
			if(fontA < curFont) {
				boolean useFontC = Boolean.parseBoolean(jposEntry.getPropertyValue("SwapFontC"));
				cbDefaultFont.setSelectedItem((useFontC == true) ? "C" : "B");
			}
		}
		
		/* Characterset */
		if(jposEntry.hasPropertyWithName("CharacterSetList")) {
			String[] charsetList = jposEntry.getPropertyValue("CharacterSetList").split(",");
			for(String charset : charsetList) {
				cbCharacterset.addItem(charset);
			}
			
			String curCharset = jposEntry.getPropertyValue("CharacterSet");
			// A non-editable JComboBox ignores a value that is not in its list, so an unlisted
			// CharacterSet leaves the first listed charset selected.
			cbCharacterset.setSelectedItem(curCharset);
		}
		
		/* Grayscale */
		if(jposEntry.hasPropertyWithName("CapGrayscale")) {
			if(Boolean.parseBoolean(jposEntry.getPropertyValue("CapGrayscale"))) {
				cbImageProcessing.addItem("Grayscale");
			}
			if(jposEntry.hasPropertyWithName("Grayscale")) {
				// If CapGrayscale was false the item does not exist, so this selection has no
				// effect.
				if(Integer.parseInt(jposEntry.getPropertyValue("Grayscale")) == 1) {
					cbImageProcessing.setSelectedItem("Grayscale");
				}
			}
		}
		
		/* MonoDithering */
		if(jposEntry.hasPropertyWithName("MonoDithering")) {
			// This block runs after the grayscale block, so MonoDithering 1 overrides a Grayscale
			// 1 selection.
			if(Integer.parseInt(jposEntry.getPropertyValue("MonoDithering")) == 1) {
				cbImageProcessing.setSelectedItem("Mono Dithering");
			} else if(jposEntry.hasPropertyWithName("Grayscale")) {
				if(Integer.parseInt(jposEntry.getPropertyValue("Grayscale")) != 1) {
					cbImageProcessing.setSelectedItem("None");
				}
			}
		}
		
		/* Brightness */
		int brightness = 0;
		// A missing Brightness shows 0.
		if(jposEntry.hasPropertyWithName("Brightness")) {
			brightness = Integer.parseInt(jposEntry.getPropertyValue("Brightness"));
		}
		spinner_Brightness.setValue(brightness);
	}
	
	
	/**
	 * Writes the controls back into jposEntry in a fixed order, ending with the saved flag, so an
	 * exception partway through leaves saveAdvOption false.
	 */
	private void saveJposEntry() {
		
		/* Set default font, swap font c option */
		if (jposEntry.hasPropertyWithName("RecLineChars") && jposEntry.hasPropertyWithName("RecLineCharsList")) {
			// Font A writes entry 0; B and C both write entry 1, which needs at least two values
			// in RecLineCharsList. Only SwapFontC tells B from C. Without the list, RecLineChars
			// is left as it is.
			if(cbDefaultFont.getSelectedItem() == "A")
				jposEntry.modifyPropertyValue("RecLineChars", recLineCharList[0]);
			else {
				jposEntry.modifyPropertyValue("RecLineChars", recLineCharList[1]);
				if(jposEntry.hasPropertyWithName("SwapFontC")) {
					if(cbDefaultFont.getSelectedItem() == "B")
						jposEntry.modifyPropertyValue("SwapFontC", "false");
					else if(cbDefaultFont.getSelectedItem() == "C")
						jposEntry.modifyPropertyValue("SwapFontC", "true");
				}
			}
		}
		
		/* Set Characterset */
		if(jposEntry.hasPropertyWithName("CharacterSet"))
			jposEntry.modifyPropertyValue("CharacterSet", cbCharacterset.getSelectedItem());
		
		/* Set image processing */
		int grayscale=0, monoDither=0;
		// The selection maps to two flags, and at most one of them is set: "Grayscale" gives 1/0,
		// "Mono Dithering" gives 0/1, and "None" gives 0/0.
		if(cbImageProcessing.getSelectedItem() == "Grayscale") {
			grayscale = 1;
		} else if(cbImageProcessing.getSelectedItem() == "Mono Dithering")
			monoDither = 1;
		else {
			grayscale = 0;
			monoDither = 0;
		}
		
		// The NAME value is the device name used as the key for every PropUtil lookup below.
		String deviceName = jposEntry.getPropertyValue("NAME").toString(); //name property value
		if(jposEntry.hasPropertyWithName("Grayscale"))
			jposEntry.modifyPropertyValue("Grayscale", grayscale);
		else jposEntry.addProperty("Grayscale", grayscale);
		
		// Grayscale forces run-length encoding on and a split count of 246, whatever the device
		// properties say.
		int rle=0,  splitCount=0;
		//case of grayscale mode, it has to include runlength and splitcount added.
		if(grayscale == 1) {
			rle = 1;	//TODO hardcoding
			splitCount = 246;
			
			if(jposEntry.hasPropertyWithName("RunLengthEnc"))
				jposEntry.modifyPropertyValue("RunLengthEnc", rle);
			else jposEntry.addProperty("RunLengthEnc", rle);
			
			if(jposEntry.hasPropertyWithName("BitmapSplitCount"))
				jposEntry.modifyPropertyValue("BitmapSplitCount", splitCount);
			else jposEntry.addProperty("BitmapSplitCount", splitCount);
				
		}
		else {
			String rleStr="";
			// The default passed here is grayscale+"", which is always "0" in this branch.
			// RunLengthEnc is only written when the device properties define it.
			if(PropUtil.hasKeyWithName("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "RunLengthEnc")) {
				rleStr = PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "RunLengthEnc", grayscale+"");
				
				if(jposEntry.hasPropertyWithName("RunLengthEnc"))
					jposEntry.modifyPropertyValue("RunLengthEnc", rleStr);
				else jposEntry.addProperty("RunLengthEnc", rleStr);
			}

			if(PropUtil.hasKeyWithName("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount")) {
				String splitcountStr="";
				// rleStr stays "" when RunLengthEnc has no device key, which falls to the "0"
				// default. For example, an rleStr of "1" uses a default of "246".
				if(rleStr.equals("1")) {	//in the case of runlength on
					splitcountStr = PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount", "246");
				}
				else {	//others
					splitcountStr = PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount", "0");
				}
				
				if(jposEntry.hasPropertyWithName("BitmapSplitCount"))
					jposEntry.modifyPropertyValue("BitmapSplitCount", splitcountStr);
				else jposEntry.addProperty("BitmapSplitCount", splitcountStr);
			}
		}
		
		/* Set brightness */
		String brightness = spinner_Brightness.getValue().toString();
		// The spinner value is stored as its string form, for example "0".
		if(jposEntry.hasPropertyWithName("Brightness"))
			jposEntry.modifyPropertyValue("Brightness", brightness);
		else jposEntry.addProperty("Brightness", brightness);
		
		/* Set MonoDithering */
		if(jposEntry.hasPropertyWithName("MonoDithering"))
			jposEntry.modifyPropertyValue("MonoDithering", monoDither);
		else jposEntry.addProperty("MonoDithering", monoDither);
		
		/* Add TwoColor, Threshold */
		String initValue="";
		// TwoColor and Threshold are written only when the device properties define them, with
		// defaults of "0" and "127".
		if(PropUtil.hasKeyWithName("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "TwoColor")) {
			initValue = PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "TwoColor", "0");
			if(jposEntry.hasPropertyWithName("TwoColor"))
				jposEntry.modifyPropertyValue("TwoColor", initValue);
			else jposEntry.addProperty("TwoColor", initValue);
		}
		
		if(PropUtil.hasKeyWithName("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "Threshold")) {
			initValue = PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "Threshold", "127");
			if(jposEntry.hasPropertyWithName("Threshold"))
				jposEntry.modifyPropertyValue("Threshold", initValue);
			else jposEntry.addProperty("Threshold", initValue);
		}
		
		saveAdvOption= true;
	}

	
	/* Process ActionEvents */
	public void actionPerformed(ActionEvent e) {
		// Save writes the entry before disposing. Close disposes without touching the entry, so
		// the saved flag stays false.
		if (e.getActionCommand().equals(ACTIONCMD_SAVE)) {
			saveJposEntry();
			setVisible(false);
			dispose();

		} else if (e.getActionCommand().equals(ACTIONCMD_CLOSE)) {
			setVisible(false);
			dispose();
		}
	}
	
	
	/**
	 * These match the action commands set on the buttons in the constructor and are compared in
	 * actionPerformed.
	 */
	final String ACTIONCMD_CLOSE = "Close";
	final String ACTIONCMD_SAVE = "Save";
	private JSpinner spinner_Brightness;
	private JComboBox cbDefaultFont;
	private JComboBox cbCharacterset;
	private JComboBox cbImageProcessing;
	/**
	 * Filled by updateViewFromJposEntry and read by saveJposEntry; stays null when the entry has
	 * no RecLineCharsList.
	 */
	private String[] recLineCharList;
	
}
