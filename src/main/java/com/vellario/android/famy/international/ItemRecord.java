/*
 * Plain data holder: an integer code and kind, a label and a timestamp.
 */
package com.vellario.android.famy.international;

class ItemRecord
{
	int        code;
	int        kind;
	String     label;
	long   timestamp;
}
