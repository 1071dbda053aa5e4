/*
 * Builds the extension, creates its context with an Activity and a listener that records "code
 * level" strings, and calls the functions by name through AirHostExample.call. Robolectric's media
 * player supplies a single 1000 ms file. The gapless shadow starts the next player when one
 * completes, and AirHostExample.idle moves the main looper's clock forward.
 */
package com.quavavex.ane.sounds;

import static com.quavavex.ane.sounds.AirHostExample.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The extension as the AIR runtime drives it: through the context's function map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGaplessMediaPlayer.class)
public class ANEAndroidSoundsTest {

	private static final String SOUND = "/sounds/train.ogg";

	private final List<String> events = new ArrayList<>();
	/**
	 * Players in creation order: index 0 plays now, and index 1 is the prepared next loop.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private FREContext context;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ANEAndroidSounds extension = new ANEAndroidSounds();
		extension.initialize();
		context = extension.createContext("");
		context.setHost(activity, (code, level) -> events.add(code + " " + level));
		// The device: a 1000 ms sound at SOUND, and no other file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(new File(SOUND))),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Records each player's shadow as it is created, so tests can read its state and volume.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private FREObject call(String function, Object... args) {
		return AirHostExample.call(context, function, args);
	}

	@Test
	public void contextMapsEveryFunction() {
		assertEquals(Set.of("playSound", "start", "setVolume", "stop", "release", "supported"),
				context.getFunctions().keySet());
	}

	@Test
	public void supportedOnThisSdk() {
		assertTrue(call("supported").getAsBool());
	}

	@Test
	public void playSoundPlaysEachLoopThenCompletesAndReleases() {
		// The arguments are path, loops and start time; 2 loops of 1000 ms complete at 2000 ms, so
		// 1999 ms shows nothing.
		int id = call("playSound", SOUND, 2, 0).getAsInt();
		idle(1999);
		assertEquals(List.of(), events);
		idle(1);
		assertEquals(List.of("completed " + id), events);
		// Released: the id is no longer registered, and is not given again.
		assertNull(call("stop", id));
		// Ids increase by one per play, and a released id is not handed out again.
		assertEquals(id + 1, call("playSound", SOUND, 1, 0).getAsInt());
	}

	@Test
	public void completionFiresOnceAtTheLastLoop() {
		int id = call("playSound", SOUND, 3, 0).getAsInt();
		idle(2999);
		assertEquals(List.of(), events);
		idle(1);
		assertEquals(List.of("completed " + id), events);
		// Idling well past the end brings no second completion.
		idle(5000);
		assertEquals(1, events.size());
	}

	@Test
	public void aNextLoopThatCannotBeOpenedLetsThePlayingLoopEnd() {
		int id = call("playSound", SOUND, 3, 0).getAsInt();
		// Registered after playSound, so only players opened from now on fail; players 0 and 1
		// already exist.
		ShadowMediaPlayer.addException(DataSource.toDataSource(context.getActivity(), Uri.fromFile(new File(SOUND))),
				new IOException());
		idle(1500);
		// At 1500 ms the second loop is playing, and the failure to open a third loop leaves it
		// running.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		assertEquals(id, call("stop", id).getAsInt());
	}

	@Test
	public void startTakesTheIdThenTheOffsetThenTheLoops() {
		int id = call("playSound", SOUND, 1, 0).getAsInt();
		// The arguments are id, offset and loops: 2 × (1000 − 250) = 1500 ms until completion.
		assertEquals(id, call("start", id, 250, 2).getAsInt());
		// Each loop plays from 250 ms.
		idle(1499);
		assertEquals(List.of(), events);
		idle(1);
		assertEquals(List.of("completed " + id), events);
	}

	@Test
	public void setVolumeSetsBothChannelsOfThePlayerAndItsNextLoop() {
		int id = call("playSound", SOUND, 2, 0).getAsInt();
		assertEquals(id, call("setVolume", id, 0.5).getAsInt());
		// Two loops means two players, the current one and its prepared next loop, and both get
		// the volume.
		assertEquals(2, players.size());
		for (ShadowMediaPlayer player : players) {
			assertEquals(0.5f, player.getLeftVolume(), 0f);
			assertEquals(0.5f, player.getRightVolume(), 0f);
		}
	}

	@Test
	public void stopFreesTheMediaPlayersAndReleaseUnregisters() {
		int id = call("playSound", SOUND, 2, 0).getAsInt();
		assertEquals(id, call("stop", id).getAsInt());
		// A second stop still returns the id.
		assertEquals(id, call("stop", id).getAsInt());
		for (ShadowMediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
		idle(5000);
		assertEquals(List.of(), events);
		// Still registered until release, which returns the id also once it is unknown.
		assertEquals(id, call("start", id, 0, 1).getAsInt());
		assertEquals(id, call("release", id).getAsInt());
		assertEquals(id, call("release", id).getAsInt());
		// After release the id is unknown, so setVolume returns null.
		assertNull(call("setVolume", id, 1.0));
	}

	@Test
	public void errorsReturnNullAndDispatchTheMessageAndStack() throws Exception {
		// An unknown id returns null and dispatches an error event, as does a file that cannot be
		// opened.
		assertNull(call("stop", -1));
		assertNull(call("playSound", "/sounds/missing.ogg", 1, 0));
		assertEquals(2, events.size());
		for (String event : events) {
			String[] codeAndLevel = event.split(" ", 2);
			assertEquals("error", codeAndLevel[0]);
			JSONObject error = new JSONObject(codeAndLevel[1]);
			// The event level is JSON whose first stack line ends with the message.
			assertTrue(error.getJSONArray("stack").getString(0).endsWith(error.getString("message")));
		}
		assertEquals("Can't create MediaPlayer from file:///sounds/missing.ogg",
				new JSONObject(events.get(1).split(" ", 2)[1]).getString("message"));
	}
}
