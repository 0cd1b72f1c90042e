// Stand-in for the Kakao SDK's com.kakao.message.template.TextTemplate (kakao-message-template): a
// text KakaoLink message with a link and a button title.
package com.kakao.message.template;

public final class TextTemplate {

	public static final class Builder {

		private final String text;
		private final LinkObject link;
		private String buttonTitle;

		private Builder(String text, LinkObject link) {
			this.text = text;
			this.link = link;
		}

		public Builder setButtonTitle(String buttonTitle) {
			this.buttonTitle = buttonTitle;
			return this;
		}

		public TextTemplate build() {
			return new TextTemplate(this);
		}
	}

	private final String text;
	private final LinkObject link;
	private final String buttonTitle;

	private TextTemplate(Builder builder) {
		text = builder.text;
		link = builder.link;
		buttonTitle = builder.buttonTitle;
	}

	public static Builder newBuilder(String text, LinkObject link) {
		return new Builder(text, link);
	}

	/** For the KakaoLink stand-in: whether the message has its text and a link. */
	public boolean isComplete() {
		return text != null && link != null && link.hasUrl();
	}
}
