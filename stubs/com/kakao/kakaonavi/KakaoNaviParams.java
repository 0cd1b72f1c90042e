// Stand-in for the Kakao SDK's com.kakao.kakaonavi.KakaoNaviParams (kakao-navi): a destination with
// its routing options.
package com.kakao.kakaonavi;

public final class KakaoNaviParams {

	public static final class Builder {

		private final Location destination;
		private NaviOptions naviOptions = NaviOptions.newBuilder().build();

		private Builder(Location destination) {
			this.destination = destination;
		}

		public Builder setNaviOptions(NaviOptions naviOptions) {
			this.naviOptions = naviOptions;
			return this;
		}

		public KakaoNaviParams build() {
			return new KakaoNaviParams(this);
		}
	}

	final Location destination;
	final NaviOptions naviOptions;

	private KakaoNaviParams(Builder builder) {
		destination = builder.destination;
		naviOptions = builder.naviOptions;
	}

	public static Builder newBuilder(Location destination) {
		return new Builder(destination);
	}
}
