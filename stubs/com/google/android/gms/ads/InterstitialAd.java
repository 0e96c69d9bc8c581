// Stand-in for AdMob's InterstitialAd (the ad service is not rebuilt): every load answers later on
// the main thread as loaded; show() opens a plain dialog that the user closes.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Context context;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	/** The unit id names the ad for the real service only. */
	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** A shown ad is used up: it must be loaded again before it shows again. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Ad").setPositiveButton("close", null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				adListener.onAdClosed();
			}
		});
		dialog.show();
		adListener.onAdOpened();
	}
}
