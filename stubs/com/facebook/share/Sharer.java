// Stand-in for the Facebook SDK's com.facebook.share.Sharer (facebook-common): the outcome type of
// a share.
package com.facebook.share;

public interface Sharer {

	/**
	 * Unlike the SDK's, this Result has no getPostId().
	 */
	final class Result {

		public Result() {
		}
	}
}
