package com.bixolon.jpos.jclutility.editor.xml;

import jpos.config.simple.SimpleEntry;

/**
 * A configuration entry as the editor's dialogs read it: property values as text.
 */
public class JposEntry extends SimpleEntry {
	private static final long serialVersionUID = 1L;

	/** the value as text, or null when there is no such property */
	public String getPropertyValue(String name) {
		Object value = super.getPropertyValue(name);
		return value == null ? null : value.toString();
	}
}
