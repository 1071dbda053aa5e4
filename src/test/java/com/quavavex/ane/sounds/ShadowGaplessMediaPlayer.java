/*
 * Adds the hand-off to ShadowMediaPlayer: the player given to setNextMediaPlayer is kept and
 * started when this one completes.
 */
package com.quavavex.ane.sounds;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stands in for the device's gapless hand-off, which ShadowMediaPlayer leaves out: when a player
 * completes, the one given to setNextMediaPlayer starts, and then the completion listener runs.
 */
@Implements(MediaPlayer.class)
public class ShadowGaplessMediaPlayer extends ShadowMediaPlayer {

	private MediaPlayer next;

	@Implementation
	protected void setNextMediaPlayer(MediaPlayer next) {
		this.next = next;
	}

	@Override
	public void invokeCompletionListener() {
		// The next player starts before the completion listener runs, so the listener already sees
		// the next loop playing.
		if (next != null) {
			next.start();
		}
		super.invokeCompletionListener();
	}
}
