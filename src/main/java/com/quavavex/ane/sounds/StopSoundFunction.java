/*
 * Handles stop: it stops player args[0], which also releases its MediaPlayers, and returns the id.
 * The id stays in the factory's table until release is called, so a stopped player can be started
 * again with start. Failures are logged and reported through the context, and null is returned.
 */
package com.quavavex.ane.sounds;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class StopSoundFunction implements FREFunction {

	private static final String TAG = StopSoundFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject returnValue = null;
		try {
			int id = args[0].getAsInt();
			Log.d(TAG, String.format("call id:%s", id));
			MPlayerFactory.getInstance().stop(id);
			returnValue = FREObject.newObject(id);
		} catch (Exception e) {
			Log.e(TAG, String.format("message:%s stack:%s ", e.getMessage(), ANEAndroidSoundsContext.getStackString(e)));
			((ANEAndroidSoundsContext) context).onError(e);
		}
		return returnValue;
	}

}
