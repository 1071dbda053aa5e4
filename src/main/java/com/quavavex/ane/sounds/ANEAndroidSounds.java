/*
 * Entry point of the AIR native extension: createContext returns a new ANEAndroidSoundsContext
 * whatever the context type, and dispose and initialize do nothing.
 */
package com.quavavex.ane.sounds;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ANEAndroidSounds implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new ANEAndroidSoundsContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}
