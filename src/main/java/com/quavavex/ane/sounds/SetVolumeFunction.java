/*
 * Handles setVolume: it sets the volume of player args[0] to args[1] and returns the id. An
 * unknown or released id throws inside the factory; the error is logged and reported as an error
 * event, and null is returned.
 */
package com.quavavex.ane.sounds;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetVolumeFunction implements FREFunction {

	private static final String TAG = SetVolumeFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject returnValue = null;
		try {
			int id = args[0].getAsInt();
			// The volume arrives as an ActionScript Number and is narrowed to float for
			// MediaPlayer.
			float volume = (float) args[1].getAsDouble();
			Log.d(TAG, String.format("call id:%s volume:%s", id, volume));
			MPlayerFactory.getInstance().setVolume(id, volume);
			returnValue = FREObject.newObject(id);
		} catch (Exception e) {
			Log.e(TAG, String.format("message:%s stack:%s ", e.getMessage(), ANEAndroidSoundsContext.getStackString(e)));
			((ANEAndroidSoundsContext) context).onError(e);
		}
		return returnValue;
	}

}
