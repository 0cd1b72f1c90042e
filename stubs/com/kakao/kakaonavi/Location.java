// Stand-in for the Kakao SDK's com.kakao.kakaonavi.Location (kakao-navi): a named KakaoNavi
// destination (x = longitude, y = latitude).
package com.kakao.kakaonavi;

public final class Location {

	public static final class Builder {

		private final String name;
		private final double x;
		private final double y;

		private Builder(String name, double x, double y) {
			this.name = name;
			this.x = x;
			this.y = y;
		}

		public Location build() {
			return new Location(this);
		}
	}

	final String name;
	final double x;
	final double y;

	private Location(Builder builder) {
		name = builder.name;
		x = builder.x;
		y = builder.y;
	}

	public static Builder newBuilder(String name, double x, double y) {
		return new Builder(name, x, y);
	}
}
