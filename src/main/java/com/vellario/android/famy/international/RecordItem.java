/*
 * Plain record for a timed entry; the constructor sets every string to empty and every number to
 * zero.
 */
package com.vellario.android.famy.international;

class RecordItem {
	int typeCode;
	String code;
	long startTime;
	long endTime;
	String summary;
	String description;
	int rank;
	String tag;
	String note;
	String label;

	RecordItem() {
		typeCode = 0;
		code = "";
		startTime = 0;
		endTime = 0;
		summary = "";
		description = "";
		rank = 0;
		tag = "";
		note = "";
		label = "";
	}
}
