/*
 * Mutable wrapper around one string, starting empty.
 */
package com.vellario.android.famy.international;

class TextHolder {
	String text;
	
	public TextHolder() {
		text = "";
	}
}
