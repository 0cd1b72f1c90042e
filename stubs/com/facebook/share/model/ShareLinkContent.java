// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (facebook-common): a
// link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

	public static final class Builder {

		private Uri contentUrl;

		public Builder() {
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}

	private ShareLinkContent(Builder builder) {
		super(builder.contentUrl);
	}
}
