package com.vellario.android.famy.international;

/**
 * One notice, event or login popup entry. Text starts empty so reads never see null.
 */
class NoticeItem {
	int noticeId;
	String boardType = "";
	String subject = "";
	long regDate;
	boolean isChecked;
	String systemType = "";
	int version;
	String linkUrl = "";
	boolean isLink;
}
