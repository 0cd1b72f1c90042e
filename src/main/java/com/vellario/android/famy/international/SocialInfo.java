package com.vellario.android.famy.international;

/**
 * One social post with its writer, text, place and counts. Text starts empty, because a failed
 * request hands back a default post whose strings are then compared; attachInfo stays null when
 * the post has no attachments.
 */
class SocialInfo {
	int socialSn;
	/**
	 * A default post has coordinates 0.0, 0.0, which is a real position on the map, not a missing
	 * one.
	 */
	double latitude;
	double longitude;
	int poiSn;
	String type = "";
	String sort = "";
	String language = "";
	String country = "";
	String appInfo = "";
	int usn;
	String userName = "";
	String userImage = "";
	String userPath = "";
	String socialPath = "";
	String position = "";
	String subject = "";
	String content = "";
	String progress = "";
	String address = "";
	int replyCount;
	int goodCount;
	long regDate;
	boolean hasMore;
	String[] attachInfo;
}
