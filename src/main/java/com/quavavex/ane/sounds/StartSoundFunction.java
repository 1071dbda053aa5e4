/*
 * Handles start: it starts the existing player args[0] at args[1] milliseconds for args[2] loops
 * and returns the id. The start time comes before the loop count here, the reverse of playSound.
 * Failures, including an id already released, are logged and reported as error events, and null is
 * returned.
 */
package com.quavavex.ane.sounds;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class StartSoundFunction implements FREFunction {

	private static final String TAG = StartSoundFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject returnValue = null;
		try {
			int id = args[0].getAsInt();
			int startTime = args[1].getAsInt();
			int loops = args[2].getAsInt();
			Log.d(TAG, String.format("call mpId:%s startTime:%s loops:%s", id, startTime, loops));
			MPlayerFactory.getInstance().start(id, loops, startTime);
			returnValue = FREObject.newObject(id);
		} catch (Exception e) {
			Log.e(TAG, String.format("message:%s stack:%s ", e.getMessage(), ANEAndroidSoundsContext.getStackString(e)));
			((ANEAndroidSoundsContext) context).onError(e);
		}
		return returnValue;
	}

}
