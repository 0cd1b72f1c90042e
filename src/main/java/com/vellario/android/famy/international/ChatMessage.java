/*
 * Holds one chat-log entry for ChatAdapter: type, side, status, styling, sender and recipient,
 * attachment names, text, send time and location data. The constructor copies each argument into
 * its field, normalizing three of them.
 */
package com.vellario.android.famy.international;

class ChatMessage {
	int messageType;	
	String side;
	String status;
	String memo;
	String tag;
	String textColor;
	int bubbleResId;
	String dateText;
	int groupSn;
	int senderUsn;
	int recipientUsn;
	String senderName;
	String imageName;
	String attachName;
	String attachPath;
	String text;
	long sentTime;
	boolean isHidden;
	float accuracy;
	double latitude;
	double longitude;
	String address;
	long locationTime;
	String mapFlag;
	
	ChatMessage(int messageType, String side, String status, String memo, String tag, String textColor, int bubbleResId, String dateText,
			int groupSn, int senderUsn, int recipientUsn, String senderName, String imageName, String attachName, String attachPath, String text, 
			long sentTime, boolean isHidden, float accuracy, double latitude, double longitude, String address, long locationTime, String mapFlag) {

		super();
		this.messageType = messageType;
		this.side = side;
		this.status = status;
		this.memo = memo;
		this.tag = tag;
		this.textColor = textColor;
		this.bubbleResId = bubbleResId;
		this.dateText = dateText;
		this.groupSn = groupSn;
		this.senderUsn = senderUsn;
		this.recipientUsn = recipientUsn;
		this.senderName = senderName;
		// Image name, attachment name and attachment path given as the literal text "null" become
		// empty strings, so ChatAdapter's length checks treat them as absent; an actual null
		// passes through unchanged.
		if("null".equals(imageName)){
			this.imageName = "";
		} else {
			this.imageName = imageName;
		}
		if("null".equals(attachName)){
			this.attachName = "";
		} else {
			this.attachName = attachName;
		}
		if("null".equals(attachPath)){
			this.attachPath = "";
		} else {
			this.attachPath = attachPath;
		}
		// text is stored as given, and ChatAdapter needs it non-null.
		this.text = text;
		this.sentTime = sentTime;
		this.isHidden = isHidden;
		this.accuracy = accuracy;
		this.latitude = latitude; 
		this.longitude = longitude;
		this.address = address;
		this.locationTime = locationTime;
		this.mapFlag = mapFlag;
	}
}
