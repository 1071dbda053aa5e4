/*
 * Binds the sound functions to the native-extension context and sends player events back to
 * ActionScript as status events. getFunctions maps six names to FREFunction objects, which drive
 * the shared MPlayerFactory singleton. The constructor makes the context that factory's completion
 * listener, so a finished player reaches onCompletion, which sends its id with the level
 * completed. The function classes call onError when their call throws, and it sends the message
 * and stack as a JSON string with the level error.
 */
package com.quavavex.ane.sounds;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ANEAndroidSoundsContext extends FREContext implements MPlayerFactory.OnCompletionListener {

	private static final String TAG = ANEAndroidSoundsContext.class.getSimpleName();
	
	private static final String ERROR = "error";
	private static final String COMPLETED = "completed";
	
	private static ANEAndroidSoundsContext instance;
	
	public static String getStackString(Exception e) {
		String s = e.toString() + "\n";
		StackTraceElement[] stackTrace = e.getStackTrace();
		for (StackTraceElement stackTraceElement : stackTrace) {
			s += "\t" + stackTraceElement.toString() + "\n";
		}
		return s;
	}

	public static String getStackStringJsonArr(Exception e) {
		String s = "[" + JSONObject.quote(e.toString());
		StackTraceElement[] stackTrace = e.getStackTrace();
		for (StackTraceElement stackTraceElement : stackTrace) {
			s += ",\t" + JSONObject.quote(stackTraceElement.toString());
		}
		s += "]";
		return s;
	}

	/**
	 * The factory holds one completion listener, so constructing a context replaces the listener
	 * set before.
	 */
	ANEAndroidSoundsContext() {
		MPlayerFactory.getInstance().setOnCompletionListener(this);
		instance = this;
	}

	@Override
	public void dispose() {
		instance = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("playSound", new PlaySoundFunction());
		functionMap.put("start", new StartSoundFunction());
		functionMap.put("setVolume", new SetVolumeFunction());
		functionMap.put("stop", new StopSoundFunction());
		functionMap.put("release", new ReleaseSoundFunction());
		functionMap.put("supported", new IsSupportedFunction());
		return functionMap;
	}

	@Override
	public void onCompletion(int id) {
		Log.d(TAG, String.format("onCompletion %s", id));
		// The id is sent as its decimal string, so id 7 arrives as "7".
		dispatchStatusEventAsync(COMPLETED, "" + id);
	}
	
	public void onError(Exception e) {
		// Logs the stack first; the dispatch then uses String.valueOf, so a null message is sent
		// as the JSON string "null".
		Log.e(TAG, getStackString(e));
		// The level string is a JSON object holding the message and the stack array, each string
		// quoted, so that a quote or backslash in a message keeps it valid JSON.
		dispatchStatusEventAsync(ERROR, "{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + ", \"stack\":" + getStackStringJsonArr(e)+ "}");
	}
	
}
