// Stand-in for the Facebook SDK's Settings (the sign-in service is not rebuilt): the app signature is
// the Base64 SHA-1 of the app's first signing certificate.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class Settings {

	public static String getApplicationSignature(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return Base64.encodeToString(md.digest(signatures[0].toByteArray()), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
