/*
 * One reply's data: post and parent serials, writer, text, status and composer mode.
 */
package com.vellario.android.famy.international;

class ReplyItem {
	int socialSn;
	int replySn;	//Code sn
	int parentSn;
	String threadKey;
	String status;
	String appInfo;
	int writerUsn;
	String writerName;
	String imageName;
	String imagePath;
	String message;
	long regDate;
	String writeMode = "";
}
