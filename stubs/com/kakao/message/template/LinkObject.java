// Stand-in for the Kakao SDK's com.kakao.message.template.LinkObject (kakao-message-template): the
// link a KakaoLink message opens.
package com.kakao.message.template;

public final class LinkObject {

	public static final class Builder {

		private String webUrl;
		private String mobileWebUrl;

		private Builder() {
		}

		public Builder setWebUrl(String webUrl) {
			this.webUrl = webUrl;
			return this;
		}

		public Builder setMobileWebUrl(String mobileWebUrl) {
			this.mobileWebUrl = mobileWebUrl;
			return this;
		}

		public LinkObject build() {
			return new LinkObject(this);
		}
	}

	private final String webUrl;
	private final String mobileWebUrl;

	private LinkObject(Builder builder) {
		webUrl = builder.webUrl;
		mobileWebUrl = builder.mobileWebUrl;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	boolean hasUrl() {
		return webUrl != null || mobileWebUrl != null;
	}
}
