// Stand-in for the Kakao SDK's com.kakao.kakaonavi.NaviOptions (kakao-navi): how KakaoNavi should
// route.
package com.kakao.kakaonavi;

import com.kakao.kakaonavi.options.CoordType;
import com.kakao.kakaonavi.options.RpOption;
import com.kakao.kakaonavi.options.VehicleType;

public final class NaviOptions {

	public static final class Builder {

		private CoordType coordType = CoordType.WGS84;
		private VehicleType vehicleType = VehicleType.FIRST;
		private RpOption rpOption = RpOption.SHORTEST;

		private Builder() {
		}

		public Builder setCoordType(CoordType coordType) {
			this.coordType = coordType;
			return this;
		}

		public Builder setVehicleType(VehicleType vehicleType) {
			this.vehicleType = vehicleType;
			return this;
		}

		public Builder setRpOption(RpOption rpOption) {
			this.rpOption = rpOption;
			return this;
		}

		public NaviOptions build() {
			return new NaviOptions(this);
		}
	}

	final CoordType coordType;
	final VehicleType vehicleType;
	final RpOption rpOption;

	private NaviOptions(Builder builder) {
		coordType = builder.coordType;
		vehicleType = builder.vehicleType;
		rpOption = builder.rpOption;
	}

	public static Builder newBuilder() {
		return new Builder();
	}
}
