/*
 * Handles release: it frees the player whose id is args[0] and returns the same id. The factory
 * ignores an unknown id, and that id is still returned. Errors reading the argument are logged and
 * reported through the context, and null is returned.
 */
package com.quavavex.ane.sounds;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ReleaseSoundFunction implements FREFunction {

	private static final String TAG = ReleaseSoundFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject returnValue = null;
		try {
			int id = args[0].getAsInt();
			Log.d(TAG, String.format("call id:%s", id));
			MPlayerFactory.getInstance().release(id);
			returnValue = FREObject.newObject(id);
		} catch (Exception e) {
			Log.e(TAG, String.format("message:%s stack:%s ", e.getMessage(), ANEAndroidSoundsContext.getStackString(e)));
			((ANEAndroidSoundsContext) context).onError(e);
		}
		return returnValue;
	}

}
