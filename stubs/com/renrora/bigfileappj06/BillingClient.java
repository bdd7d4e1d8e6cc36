// Stand-in for the carrier (mobile phone) billing client that BaseWebActivity's bridge calls. No
// carrier here: every request is answered unpaid (an Exception whose message the bridge hands to the
// page); only a test may set paid.
package com.renrora.bigfileappj06;

public class BillingClient {
	public static boolean paid = false;

	public void requestFiltering(String tid, String peculiar, String operator, String userid, String itemType,
			String cId, String fileid, String price, String ph, String orderdate, String qnt, String returnurl,
			String callbackurl) throws Exception {
		answer(tid);
	}

	public void requestBilling(String price, String qnt, String cId, String itemType, String fileid, String ph,
			String tid, String peculiar, String curlinkid, String forward, String operator, String userid,
			String moid, String carrierPay, String orderdate, String returnurl, String callbackurl,
			String retryurl) throws Exception {
		answer(tid);
	}

	private void answer(String tid) throws Exception {
		if (!paid) {
			throw new Exception("UNPAID " + tid);
		}
	}
}
