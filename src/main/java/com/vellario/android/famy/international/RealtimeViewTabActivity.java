/*
 * Shows a three-page swipeable view, with each page a RealtimeViewFragment built for its position,
 * and two buttons that jump straight to the first or the last page.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class RealtimeViewTabActivity extends FragmentActivity{
	TabPagerAdapter tabAdapter;
	ViewPager viewPager;

	// FragmentPagerAdapter keeps a page's fragment once it is built, so getItem is only called the
	// first time a position is needed; the index runs from 0 to 2.
	public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter{

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int index) {
			return RealtimeViewFragment.newInstance(index);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtime_tab_view);

		tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(tabAdapter);
		
		Button gotoFirst = (Button)findViewById(R.id.goto_first);
		gotoFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(0);
			}
		});
		
		Button gotoLast = (Button)findViewById(R.id.goto_last);
		gotoLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The hard-coded 2 is the last position only while getCount returns 3, so the two
				// must change together.
				viewPager.setCurrentItem(2);
			}
		});
	}
}
