// Stand-in for the Facebook SDK's FacebookDialog (the share service is not rebuilt): the share
// dialog is the Facebook app's own, started for a result with the photos in the Intent.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;

public class FacebookDialog {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	static final int REQUEST_CODE = 0xface;

	private final Activity activity;
	private final ArrayList<Bitmap> photos;

	private FacebookDialog(Activity activity, ArrayList<Bitmap> photos) {
		this.activity = activity;
		this.photos = photos;
	}

	/** The share dialog can be presented when the Facebook app is installed. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		// This stub checks only that the package is installed and ignores the features, while the
		// Facebook SDK also checks that the installed app's protocol version supports them.
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public PendingCall present() {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(FACEBOOK_PACKAGE).setType("image/*");
		intent.putParcelableArrayListExtra("photos", photos);
		PendingCall call = new PendingCall(REQUEST_CODE);
		activity.startActivityForResult(intent, call.getRequestCode());
		return call;
	}

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PhotoShareDialogBuilder {
		private final Activity activity;
		private final ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

		public PhotoShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
			this.photos.addAll(photos);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, photos);
		}
	}
}
