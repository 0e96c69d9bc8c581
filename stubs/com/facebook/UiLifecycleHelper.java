// Stand-in for the Facebook SDK's UiLifecycleHelper (the sign-in and share service is not rebuilt):
// it hands the result of the tracked share dialog call to the dialog callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {}

	public void onCreate(Bundle savedInstanceState) {}

	public void onResume() {}

	public void onPause() {}

	public void onDestroy() {}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		if (pendingCall == null || requestCode != pendingCall.getRequestCode()) {
			return;
		}
		FacebookDialog.PendingCall call = pendingCall;
		pendingCall = null;
		Bundle extras = data == null ? null : data.getExtras();
		if (resultCode == Activity.RESULT_OK) {
			callback.onComplete(call, extras);
		} else {
			callback.onError(call, new Exception("The share was not completed"), extras);
		}
	}
}
