/*
 * Plain record for a saved place: position, accuracy, labels, contact and timing fields. The
 * constructor sets every string to empty and every number to zero, so no field starts as null.
 */
package com.vellario.android.famy.international;

class PlaceInfo {
	int index;
	int count;
	int level;
	int order;
	int kind;
	String title;
	String label;
	String address;
	String phone;
	String nickname;
	String image;
	long timeMillis;
	String memo;
	String remark;
	String owner;
	double latitude;
	double longitude;
	float accuracy;
	String place;
	long updateTime;
	int score;
	String url;
	String region;
	String unit;

	PlaceInfo() {
		index = 0;
		count = 0;
		level = 0;
		order = 0;
		kind = 0;
		title = "";
		label = "";
		address = "";
		phone = "";
		nickname = "";
		image = "";
		timeMillis = 0;
		memo = "";
		remark = "";
		owner = "";
		latitude = 0.0;
		longitude = 0.0;
		accuracy = 0.0F;
		place = "";
		updateTime = 0;
		score = 0;
		url = "";
		region = "";
		unit = "";
	}
}
