// Stand-in for the Adobe AIR runtime's Java API, which no registry serves: the members this project calls.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {

	private Activity activity;

	private BiConsumer<String, String> statusEventListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/**
	 * The host's part: the runtime hands a new context its Activity and the receiver of its
	 * status events (the ActionScript side).
	 */
	public void setHost(Activity activity, BiConsumer<String, String> statusEventListener) {
		this.activity = activity;
		this.statusEventListener = statusEventListener;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Calls the listener at once on the calling thread, unlike AIR, which delivers the event to
	 * ActionScript asynchronously.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		if (statusEventListener != null) {
			statusEventListener.accept(code, level);
		}
	}
}
