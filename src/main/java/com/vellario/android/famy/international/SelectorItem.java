/*
 * Holds one selectable row for SelectorListAdapter: group and user numbers, a label, an optional
 * description, the checked state, two validity values the adapter compares with 0, and a marker
 * path.
 */
package com.vellario.android.famy.international;

class SelectorItem 
{
    public int GroupSn;
    public int Usn;
    public String Item;
    public String Desc;
    public boolean IsChecked;
	public long ValidGroup;
	public long ValidMember;
    
    public String ImgMarker;
    
	SelectorItem(int groupSn, int usn, String item, String desc, boolean checked, long validGroup, long validMember, String marker)
	{
		GroupSn = groupSn;
		Usn = usn;
		Item = item;
		Desc = desc;
		IsChecked = checked;
		ValidGroup = validGroup;
		ValidMember = validMember;
		
		ImgMarker = marker;
	}
}
