/*
 * Forwards the purchase screen's result to the Unity object "Billing" through one shared instance.
 * onCreate sets the activity and onDestroy clears it. Between those two calls, onActivityResult
 * takes any result carrying its request code and sends either the purchase data or "ng". At any
 * other time it takes nothing and sends nothing.
 */
package com.calvotor.onl.pashamon.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Receives the in-app purchase screen's result and hands it to Unity's "Billing" object.
 * It makes no store call of its own.
 */
public class BillingManager {
	public static final String TAG = "PashaMonBillingManager";

	// 購入画面のリクエストコード
	public static final int PURCHASE_REQUEST_CODE = 10001;

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	private static BillingManager me = new BillingManager();

	private Activity mActivity = null;

	public static BillingManager getInstance() {
		return me;
	}

	public void onCreate(Activity activity) {
		mActivity = activity;
	}

	public void onDestroy() {
		mActivity = null;
	}

	/**
	 * Returns false when the result is not a purchase result of this activity. Unity gets the
	 * purchase data, or "ng" when the purchase did not go through.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mActivity == null || requestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}

		String purchaseData = null;
		// The -1 default never equals the OK code 0, so a null intent or a missing extra always
		// ends as "ng".
		int responseCode = -1;
		if (data != null) {
			responseCode = data.getIntExtra(RESPONSE_CODE, -1);
			purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		}
		Log.d(TAG, "onActivityResult resultCode=" + resultCode + " response=" + responseCode);

		// All three checks must hold: for example RESULT_OK with response 1, or with no purchase
		// data, still sends "ng".
		boolean paid = resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK && purchaseData != null;
		UnityPlayer.UnitySendMessage("Billing", "ReceiveMessagePurchase", paid ? purchaseData : "ng");
		return true;
	}
}
