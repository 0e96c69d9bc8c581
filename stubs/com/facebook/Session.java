// Stand-in for the Facebook SDK's Session (the sign-in service is not rebuilt): nothing here signs
// in, so only a test's own call sets the active session. New permissions asked of an opened session
// are granted as if the user agreed.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

	private static Session activeSession;

	private final SessionState state;
	private final List<String> permissions;

	public Session(SessionState state, String... permissions) {
		this.state = state;
		this.permissions = new ArrayList<String>(Arrays.asList(permissions));
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (isOpened()) {
			permissions.addAll(request.permissions);
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}
	}
}
