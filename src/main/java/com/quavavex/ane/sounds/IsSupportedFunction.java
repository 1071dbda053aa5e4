/*
 * Answers ActionScript's supported call with true when the device runs API level 16 (Jelly Bean)
 * or higher, and false otherwise. If creating the FREObject throws, the error is logged and
 * reported through the context, and null is returned.
 */
package com.quavavex.ane.sounds;

import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsSupportedFunction implements FREFunction {

	private static final String TAG = IsSupportedFunction.class.getSimpleName();
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject returnValue = null;
		try {
			returnValue = FREObject.newObject(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
		} catch (Exception e) {
			Log.e(TAG, String.format("message:%s stack:%s ", e.getMessage(), ANEAndroidSoundsContext.getStackString(e)));
			((ANEAndroidSoundsContext) context).onError(e);
		}
		return returnValue;
	}

}
