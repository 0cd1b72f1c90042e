package com.vellario.android.famy.international;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of RealtimeViewTabActivity's pager. The code gives a page only its index, so the page
 * shows which of the pages it is.
 */
public class RealtimeViewFragment extends Fragment {

	/**
	 * The index goes into the arguments Bundle, so it survives when the system recreates the
	 * fragment through its no-argument constructor.
	 */
	static RealtimeViewFragment newInstance(int index) {
		RealtimeViewFragment fragment = new RealtimeViewFragment();
		Bundle args = new Bundle();
		args.putInt("INDEX", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.realtime_view_fragment, container, false);
		int index = getArguments() != null ? getArguments().getInt("INDEX", 0) : 0;
		TextView pageText = (TextView) view.findViewById(R.id.realtime_view_page);
		// The index is zero-based: index 0, also used when no argument was set, is shown as page
		// 1.
		pageText.setText(getString(R.string.realtime_view_page, index + 1));
		return view;
	}
}
