// Stand-in for Google Play services' com.google.android.gms.tagmanager.TagManager
// (play-services-tagmanager): holds the app's data layer. No tag container is loaded from the
// network on this machine, so no tags fire.
package com.google.android.gms.tagmanager;

import android.content.Context;

public final class TagManager {

	private static TagManager instance;

	private final DataLayer dataLayer = new DataLayer();

	private TagManager() {
	}

	public static synchronized TagManager getInstance(Context context) {
		if (instance == null)
			instance = new TagManager();
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}
}
