/*
 * Tests the printer's advanced-options dialog by loading a configuration entry into it, reading
 * and setting its private widgets through reflection, and firing its Close and Save actions to see
 * what the entry holds afterwards. Each test builds entries with the entry helper and calls
 * setJposEntry before touching any widget, so the widgets show that entry. It then fires
 * actionPerformed with the command text. The dialog field belongs to one test instance, and a test
 * may load several entries into it one after another.
 */
package com.bixolon.jpos.jclutility.editor;

import static org.junit.Assert.*;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;

import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.Test;

public class AdvancedDialogTest {
	POSPrinterAdvancedDialog dialog = new POSPrinterAdvancedDialog();

	/**
	 * Builds an entry whose NAME is TP-80, then adds the arguments as name and value pairs, two at
	 * a time. With no arguments only NAME is set. An odd count throws
	 * ArrayIndexOutOfBoundsException when the last name's value is read.
	 */
	static JposEntry entry(String... properties) {
		JposEntry entry = new JposEntry();
		entry.addProperty("NAME", "TP-80");
		for (int i = 0; i < properties.length; i += 2)
			entry.addProperty(properties[i], properties[i + 1]);
		return entry;
	}

	/**
	 * Looks up a dialog field by its declared name and lifts access checks so private widgets can
	 * be read. A renamed widget throws NoSuchFieldException and fails the test instead of being
	 * skipped.
	 */
	Object widget(String name) throws Exception {
		Field field = POSPrinterAdvancedDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dialog);
	}

	Object selected(String combo) throws Exception {
		return ((JComboBox<?>) widget(combo)).getSelectedItem();
	}

	void select(String combo, Object item) throws Exception {
		((JComboBox<?>) widget(combo)).setSelectedItem(item);
	}

	/**
	 * On a 42,56 list, RecLineChars 42 with SwapFontC false shows as font A. After Save, font C is
	 * stored as RecLineChars 56 with SwapFontC true, and Grayscale is stored as Grayscale 1 with
	 * MonoDithering 0.
	 */
	@Test
	public void loadsSavesAndCloses() throws Exception {
		JposEntry entry = entry("RecLineCharsList", "42,56", "RecLineChars", "42", "SwapFontC", "false",
				"CharacterSetList", "437,850,1252", "CharacterSet", "850", "CapGrayscale", "true", "Grayscale", "0",
				"MonoDithering", "0", "Brightness", "3");
		dialog.setJposEntry(entry);
		assertEquals("A", selected("cbDefaultFont"));
		assertEquals("850", selected("cbCharacterset"));
		assertEquals("None", selected("cbImageProcessing"));
		assertEquals(3, ((JSpinner) widget("spinner_Brightness")).getValue());

		// Close runs before Save on the same loaded entry, so the asserts that follow show that
		// Close reports no save and writes nothing, not even the absent TwoColor.
		dialog.actionPerformed(new java.awt.event.ActionEvent(this, 0, "Close"));
		assertFalse(dialog.isSaveAdvOption());
		assertEquals("42", entry.getPropertyValue("RecLineChars"));
		assertFalse(entry.hasPropertyWithName("TwoColor"));

		select("cbDefaultFont", "C");
		select("cbCharacterset", "1252");
		select("cbImageProcessing", "Grayscale");
		((JSpinner) widget("spinner_Brightness")).setValue(5);
		// Save also adds properties the entry never had: RunLengthEnc, BitmapSplitCount, TwoColor
		// and Threshold, with the values asserted below.
		dialog.actionPerformed(new java.awt.event.ActionEvent(this, 0, "Save"));
		assertTrue(dialog.isSaveAdvOption());
		assertEquals("56", entry.getPropertyValue("RecLineChars"));
		assertEquals("true", entry.getPropertyValue("SwapFontC"));
		assertEquals("1252", entry.getPropertyValue("CharacterSet"));
		assertEquals("1", entry.getPropertyValue("Grayscale"));
		assertEquals("0", entry.getPropertyValue("MonoDithering"));
		assertEquals("1", entry.getPropertyValue("RunLengthEnc"));
		assertEquals("246", entry.getPropertyValue("BitmapSplitCount"));
		assertEquals("5", entry.getPropertyValue("Brightness"));
		assertEquals("0", entry.getPropertyValue("TwoColor"));
		assertEquals("127", entry.getPropertyValue("Threshold"));
	}

	/**
	 * RecLineChars 56 shows as B when SwapFontC is false and as C when it is true. Without
	 * CapGrayscale the image combo offers two items. When Grayscale and MonoDithering are both 1,
	 * Mono Dithering is selected.
	 */
	@Test
	public void fontAndImageProcessingRules() throws Exception {
		dialog.setJposEntry(entry("RecLineCharsList", "42,56", "RecLineChars", "56", "SwapFontC", "false",
				"CapGrayscale", "false", "Grayscale", "1"));
		assertEquals("B", selected("cbDefaultFont"));
		assertEquals("Grayscale is offered only with CapGrayscale", 2, ((JComboBox<?>) widget("cbImageProcessing")).getItemCount());
		assertEquals("a missing Brightness shows as 0", 0, ((JSpinner) widget("spinner_Brightness")).getValue());

		dialog.setJposEntry(entry("RecLineCharsList", "42,56", "RecLineChars", "56", "SwapFontC", "true",
				"CapGrayscale", "true", "Grayscale", "1", "MonoDithering", "1"));
		assertEquals("C", selected("cbDefaultFont"));
		assertEquals("MonoDithering over Grayscale", "Mono Dithering", selected("cbImageProcessing"));

		// This entry has no RecLineCharsList, and its RecLineChars of 48 comes through a Save
		// unchanged.
		JposEntry noList = entry("RecLineChars", "48");
		dialog.setJposEntry(noList);
		dialog.actionPerformed(new java.awt.event.ActionEvent(this, 0, "Save"));
		assertEquals("without RecLineCharsList, RecLineChars stays", "48", noList.getPropertyValue("RecLineChars"));
	}

	/**
	 * Only an entry named TP-80 gets RunLengthEnc and BitmapSplitCount on Save. With NAME set to
	 * OTHER, those and TwoColor stay absent, while Grayscale is still written as 0.
	 */
	@Test
	public void savesDeviceDefaultsOnlyForAKnownDevice() throws Exception {
		JposEntry known = entry("MonoDithering", "1");
		dialog.setJposEntry(known);
		dialog.actionPerformed(new java.awt.event.ActionEvent(this, 0, "Save"));
		assertEquals("1", known.getPropertyValue("RunLengthEnc"));
		assertEquals("246", known.getPropertyValue("BitmapSplitCount"));
		assertEquals("1", known.getPropertyValue("MonoDithering"));

		JposEntry unknown = entry();
		// entry() always sets NAME to TP-80, so the name is replaced here rather than added.
		unknown.modifyPropertyValue("NAME", "OTHER");
		dialog.setJposEntry(unknown);
		dialog.actionPerformed(new java.awt.event.ActionEvent(this, 0, "Save"));
		assertFalse(unknown.hasPropertyWithName("RunLengthEnc"));
		assertFalse(unknown.hasPropertyWithName("TwoColor"));
		assertEquals("0", unknown.getPropertyValue("Grayscale"));
	}
}
