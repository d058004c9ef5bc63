package com.dravivia.idowner.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment card token serialized to JSON in the form
 *
 * {
 *      "paymentToken": "<payment token>",
 *      "requestId": "<request id>"
 * }
 */
public class PaymentCardToken {

  private String paymentToken;

  private String requestId;

  public PaymentCardToken(String paymentToken, String requestId) {
    this.paymentToken = paymentToken;
    this.requestId = requestId;
  }

  public String toJsonString() throws JSONException {
    JSONObject paymentTokenJsonObject = new JSONObject();
    paymentTokenJsonObject.put("paymentToken", this.paymentToken);
    paymentTokenJsonObject.put("requestId", this.requestId);
    return paymentTokenJsonObject.toString();
  }
}
