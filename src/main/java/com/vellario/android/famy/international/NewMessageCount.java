package com.vellario.android.famy.international;

/**
 * Unread message count of one member (or of the group itself, usn 0) in a group.
 */
class NewMessageCount {
	public int Type;
	public int GroupSn;
	public int Usn;
	public int Count;
	public int Extra;

	/**
	 * Arguments are stored as given, in field order, with no checks.
	 */
	NewMessageCount(int type, int groupSn, int usn, int count, int extra) {
		Type = type;
		GroupSn = groupSn;
		Usn = usn;
		Count = count;
		Extra = extra;
	}
}
