/*
 * Plain holder for a label with a timestamp, index and type.
 */
package com.vellario.android.famy.international;

class LabelInfo {
	String label;
	long   timestamp;
	int    index;
	int    type;	
}
