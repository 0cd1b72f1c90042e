package com.vellario.android.famy.international;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's own TabHost and TabSpec stand-ins keep tab specs without adding their indicators to the
 * TabWidget, so MyFamyActivity's tab set-up finds no tab views; this shadow lets Android's own
 * TabHost run instead.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * This shadow replaces no methods, so TabSpec runs its own code as well.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
