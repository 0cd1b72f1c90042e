/*
 * Holds the identifiers and options for one purchase as a value with getters only, built through
 * the nested Builder. The Builder needs an app id and product id up front; tid, product name, bp
 * info, game user id and the promotion flag are optional. Unset optional strings stay null and the
 * flag stays false. Calling build() copies the Builder's current fields into a new DodoInfo.
 */
package com.skplanet.dodo.converter;

public class DodoInfo {

	private String appId;
	private String pId;
	private String productName;
	private String tid;
	private String bpInfo;
	private String gameUserId;
	private boolean promotionApplicable;

	/**
	 * Private, so build() is the only way to get an instance; fields are copied here, so later
	 * Builder changes do not reach an already built DodoInfo.
	 */
	private DodoInfo(Builder builder) {

		this.appId = builder.appId;
		this.pId = builder.pId;
		this.productName = builder.productName;
		this.tid = builder.tid;
		this.bpInfo = builder.bpInfo;
		this.gameUserId = builder.gameUserId;
		this.promotionApplicable = builder.promotionApplicable;
	}

	public String getAppId() {
		return appId;
	}

	public String getPId() {
		return pId;
	}

	public String getTid() {
		return tid;
	}
	
	public String getGameUserId(){
		return gameUserId;
	}

	public String getBpInfo() {
		return bpInfo;
	}

	public String getProductName() {
		return productName;
	}

	public boolean getPromotionApplicable() {
		return promotionApplicable;
	}

	public static class Builder {

		private String appId;
		private String pId;
		private String productName;
		private String tid;
		private String bpInfo;
		private String gameUserId;
		private boolean promotionApplicable;

		/**
		 * App id and product id are the only values the Builder takes at construction; every other
		 * field is optional.
		 */
		public Builder(String appId, String pId) {
			this.appId = appId;
			this.pId = pId;
		}
		
		/**
		 * Each add method overwrites the previous value and returns this, so calls chain, e.g. new
		 * Builder(a, p).addTid(t).build().
		 */
		public Builder addTid(String tid){
			this.tid = tid;
			return this;
		}

		public Builder addProductName(String productName) {
			this.productName = productName;
			return this;
		}

		public Builder addBpInfo(String bpInfo) {
			this.bpInfo = bpInfo;
			return this;
		}
		
		public Builder addGameUserId(String gameUserId){
			this.gameUserId = gameUserId;
			return this;
		}

		public Builder addPromotionApplicable(boolean promotionApplicable) {
			this.promotionApplicable = promotionApplicable;
			return this;
		}

		/**
		 * Each call makes a fresh DodoInfo from the current fields, so one Builder can produce
		 * several instances that differ only where fields changed in between.
		 */
		public DodoInfo build() {

			DodoInfo info = new DodoInfo(this);
			return info;
		}
	}
}
