/*
 * Handles playSound: it reads a file path, a loop count and a start time in milliseconds from args
 * 0 to 2, plays the file through MPlayerFactory and returns the new player id. On any failure,
 * including missing arguments, the error is logged and sent through the context as an error event,
 * and null is returned.
 */
package com.quavavex.ane.sounds;

import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class PlaySoundFunction implements FREFunction {

	private final static String TAG = PlaySoundFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject returnValue = null;
		try {
			String path = args[0].getAsString();
			int loops = args[1].getAsInt();
			int startTime = args[2].getAsInt();
			Log.d(TAG, String.format("call path:%s startTime:%s loops:%s", path, startTime, loops));
			// The path is read as a local file, so it becomes a file URI.
			Uri uri = Uri.fromFile(new File(path));
			int mpId = MPlayerFactory.getInstance().play(context.getActivity(), uri, loops, startTime);
			Log.d(TAG, String.format(" mpId:%s", mpId));
			returnValue = FREObject.newObject(mpId);
		} catch (Exception e) {
			Log.e(TAG, String.format("message:%s stack:%s ", e.getMessage(), ANEAndroidSoundsContext.getStackString(e)));
			((ANEAndroidSoundsContext) context).onError(e);
		}
		return returnValue;
	}

}
