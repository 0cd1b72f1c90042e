/*
 * Converts purchase data between PDU objects and JSON text: a request goes out as JSON, and JSON
 * comes back as a purchase or receipt-verification response.
 */
package com.skplanet.dodo.converter;

import com.skplanet.dodo.pdu.PurchaseRequest;
import com.skplanet.dodo.pdu.PurchaseResponse;
import com.skplanet.dodo.pdu.VerifyReceiptResponse;

public interface DodoConverter {

    public String toJson(PurchaseRequest purchase);

    public PurchaseResponse fromJson(String data);
    
    public VerifyReceiptResponse fromJson2VerifyReceipt(String data);
}
