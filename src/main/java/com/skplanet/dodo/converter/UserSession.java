package com.skplanet.dodo.converter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.skplanet.dodo.pdu.PurchaseRequest;
import com.skplanet.dodo.pdu.PurchaseResponse;
import com.skplanet.dodo.pdu.VerifyReceiptResponse;

/**
 * The JSON converter that DodoConverterFactory hands out: a payment request to JSON, and the
 * store's payment and receipt verification replies from JSON. A reply that is not JSON gives null.
 */
class UserSession implements DodoConverter {

	/**
	 * A failure while building gives null rather than an exception.
	 */
	@Override
	public String toJson(PurchaseRequest purchase) {
		try {
			JSONObject json = new JSONObject();
			json.put("appid", purchase.appId);
			json.put("product_id", purchase.pId);
			json.put("product_name", purchase.productName);
			json.put("tid", purchase.tid);
			json.put("bpinfo", purchase.bpInfo);
			json.put("gameUserId", purchase.gameUserId);
			json.put("promotionApplicable", purchase.promotionApplicable);
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public PurchaseResponse fromJson(String data) {
		try {
			// The reply must hold a "result" object, or the whole reply gives null. Missing text
			// fields read as "", not null.
			JSONObject result = new JSONObject(data).getJSONObject("result");
			PurchaseResponse response = new PurchaseResponse();
			response.result.code = result.optString("code");
			response.result.message = result.optString("message");
			response.result.txid = result.optString("txid");
			response.result.receipt = result.optString("receipt");
			JSONArray products = result.optJSONArray("product");
			// A missing product array leaves the list empty. An element that is not an object
			// makes the whole reply null.
			for (int i = 0; products != null && i < products.length(); i++) {
				PurchaseResponse.Product product = new PurchaseResponse.Product();
				product.name = products.getJSONObject(i).optString("name");
				response.result.product.add(product);
			}
			return response;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public VerifyReceiptResponse fromJson2VerifyReceipt(String data) {
		try {
			// Missing fields read as ""; only text that is not a JSON object gives null.
			JSONObject json = new JSONObject(data);
			VerifyReceiptResponse response = new VerifyReceiptResponse();
			response.status = json.optString("status");
			response.detail = json.optString("detail");
			response.message = json.optString("message");
			return response;
		} catch (JSONException e) {
			return null;
		}
	}
}
