// Stand-in for the Facebook SDK's Request (the Graph server is not rebuilt): a photo upload answers
// later on the main thread, with an error when the session is not opened or there is no photo.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Request {

	private final Session session;
	private final Bitmap photo;
	private final Callback callback;

	private Request(Session session, Bitmap photo, Callback callback) {
		this.session = session;
		this.photo = photo;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, image, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FacebookRequestError error = null;
				if (session == null || !session.isOpened()) {
					error = new FacebookRequestError("The session is not opened");
				} else if (photo == null) {
					error = new FacebookRequestError("There is no photo");
				}
				callback.onCompleted(new Response(error));
			}
		});
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
