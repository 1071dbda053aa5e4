/*
 * Plays the part of the AIR host. System properties give a file path, loop count, start time and
 * duration. When the file exists the device reports it as lasting duration ms. The run then calls
 * the extension's functions in a fixed order, plays out the loops by idling the main looper, plays
 * the file again and stops and releases it, printing each result.
 */
package com.quavavex.ane.sounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Does the AIR runtime's part, which no host here has: loads the extension, hands its context an
 * Activity and a status listener that prints each event, and calls its functions by name. Run it
 * with: mvn -B test -Dtest=AirHostExample -Dsound=FILE [-Dloops=2] [-DstartTime=0] [-Dduration=1000]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGaplessMediaPlayer.class)
public class AirHostExample {

	/** Calls a function by name, each argument passed as the FREObject of its ActionScript type. */
	static FREObject call(FREContext context, String function, Object... args) {
		// Non-String, non-Double arguments are cast to Integer, so any other type fails with
		// ClassCastException.
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			objects[i] = arg instanceof String ? FREObject.newObject((String) arg)
					: arg instanceof Double ? FREObject.newObject((Double) arg) : FREObject.newObject((Integer) arg);
		}
		// An unknown function name finds no entry in the map, and the call then throws
		// NullPointerException.
		return context.getFunctions().get(function).call(context, objects);
	}

	/** Lets the device play on for this long. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(FREObject result) {
		// A null result prints as "null"; otherwise it prints the int value.
		return result == null ? "null" : "" + result.getAsInt();
	}

	@Test
	public void run() {
		String path = System.getProperty("sound", "sound.ogg");
		int loops = Integer.getInteger("loops", 2);
		int startTime = Integer.getInteger("startTime", 0);
		int duration = Integer.getInteger("duration", 1000);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The device's part: a file that exists plays for duration ms.
		if (new File(path).isFile()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(new File(path))),
					new ShadowMediaPlayer.MediaInfo(duration, 0));
		}

		FREExtension extension = new ANEAndroidSounds();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setHost(activity, (code, level) -> System.out.println("status event: " + code + " " + level));

		System.out.println("supported -> " + call(context, "supported").getAsBool());
		FREObject played = call(context, "playSound", path, loops, startTime);
		System.out.println("playSound -> " + text(played));
		if (played == null) {
			return;
		}
		int id = played.getAsInt();
		System.out.println("setVolume -> " + text(call(context, "setVolume", id, 0.5)));
		// Idles until the last loop ends, for example 2 × (1000 − 0) = 2000 ms with the defaults.
		idle((long) loops * (duration - startTime));
		System.out.println("release -> " + text(call(context, "release", id)));

		// Not null-checked, because the same path already played once above.
		int again = call(context, "playSound", path, loops, startTime).getAsInt();
		System.out.println("playSound -> " + again);
		System.out.println("start -> " + text(call(context, "start", again, startTime, 1)));
		System.out.println("stop -> " + text(call(context, "stop", again)));
		System.out.println("release -> " + text(call(context, "release", again)));
		// Called after release, so the id is unknown and the line prints null.
		System.out.println("stop -> " + text(call(context, "stop", again)));
		extension.dispose();
	}
}
