package com.vellario.android.famy.international;

/**
 * One row of the contact invite list: a phone contact, optionally under an index header
 * (showIndex with its indexLabel). A groupSn above 0 makes the row an invite to that group.
 */
class ContactItem {
	/**
	 * A groupSn of 0 or below makes the row a plain contact rather than an invite.
	 */
	int groupSn;
	int usn;
	String name;
	String phone;
	int status;
	boolean showIndex;
	String indexLabel;
	String extra1;
	String extra2;
	boolean isChecked;
	boolean isItem;

	/**
	 * Every field is taken as passed, so name, phone and the texts may be null.
	 */
	ContactItem(int groupSn, int usn, String name, String phone, int status, boolean showIndex, String indexLabel, String extra1, String extra2, boolean isChecked, boolean isItem) {
		this.groupSn = groupSn;
		this.usn = usn;
		this.name = name;
		this.phone = phone;
		this.status = status;
		this.showIndex = showIndex;
		this.indexLabel = indexLabel;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.isChecked = isChecked;
		this.isItem = isItem;
	}
}
