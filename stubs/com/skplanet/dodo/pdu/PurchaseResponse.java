/*
 * Stand-in for ONE store's payment response (com.skplanet.dodo).
 */
package com.skplanet.dodo.pdu;

import java.util.ArrayList;
import java.util.List;

public class PurchaseResponse {

	public static class Product {
		public String name;
	}

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
		public List<Product> product = new ArrayList<Product>();
	}

	public Result result = new Result();

	@Override
	public String toString() {
		return "code=" + result.code + ", message=" + result.message + ", txid=" + result.txid + ", receipt=" + result.receipt;
	}
}
