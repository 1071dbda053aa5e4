/*
 * Plays one media URI a given number of times by chaining Android MediaPlayer instances. start
 * builds the current player and, for more than one loop, a next player linked with
 * setNextMediaPlayer, so the platform switches between them itself. Each onCompletion from a
 * MediaPlayer counts one loop, frees the finished player, promotes the next one and prepares
 * another while loops remain. When the count reaches the loop total, the owner's completion
 * listener fires. Volume and seek offset are stored, so each newly created player gets them.
 */
package com.quavavex.ane.sounds;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.util.List;
import java.util.Stack;

public class MPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	
	static final String TAG = "MPlayer";
	
	private static void debug(String s) {
	}

	private MediaPlayer mCurrentMediaPlayer;

	/**
	 * Loops finished since the last start; start and stop reset it to 0.
	 */
	private int mCount;

	private MediaPlayer mNextMediaPlayer;

	private int mLoops;

	private float mVolume = 1f;

	/**
	 * Start offset in milliseconds, applied to the current player on start and to each next
	 * player, so every loop begins there.
	 */
	private int mSeekTo = 0;

	private final Context mContext;

	/**
	 * Codes of the calls made, in order, starting with 1 for construction; the constants below are
	 * these codes.
	 */
	private List<Integer> states = new Stack<Integer>();

	static private final int CREATE_CURRENT_MEDIA_PLAYER = 8;
	static private final int CREATE_NEXT_MEDIA_PLAYER = 9;
	static private final int CREATE_MEDIA_PLAYER = 10;

	static private final int ON_ERROR = 11;
	static private final int ON_COMPLETION = 12;
	
	static private final int SET_ON_ERROR_LISTENER = 13;

	static private final int SEEK_TO = 6;

	static private final int SET_ON_COMPLETION_LISTENER = 7;

	static private final int SET_VOLUME = 5;

	static private final int RELEASE = 4;

	static private final int STOP = 3;

	static private final int START = 2;

	private Uri mUri;

	/**
	 * Set by MPlayerFactory.create; -1 until then.
	 */
	public int id = -1;

	public OnCompletionListener mOnCompletionListener = null;

	public OnErrorListener mOnErrorListener = null;

	public interface OnCompletionListener {

		void onCompletion(MPlayer mPlayer);

	}

	public interface OnErrorListener {

		void onError(MPlayer mPlayer, int what, int extra);

	}

	public MPlayer(Context context, Uri uri) {
		debug(String.format(":: uri:%s", uri));
		states.add(1); // INIT
		this.mContext = context;
		this.mUri = uri;
		this.mLoops = 1;
	}

	/**
	 * Replaces any current player: the old one is stopped, its listeners are removed and it is
	 * released before a new one is made for mUri, so no callback from the old player reaches this
	 * object.
	 */
	private void createCurrentMediaPlayer() throws Exception {
		debug(String.format("createCurrentMediaPlayer mCount:%s, mLoops:%s mVolume:%s mSeekTo:%s", mCount, mLoops, mVolume, mSeekTo));
		states.add(CREATE_CURRENT_MEDIA_PLAYER);
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.stop();
			mCurrentMediaPlayer.setOnErrorListener(null);
			mCurrentMediaPlayer.setOnCompletionListener(null);
			mCurrentMediaPlayer.reset();
			mCurrentMediaPlayer.release();
			mCurrentMediaPlayer = null;
		}
		mCurrentMediaPlayer = createMediaPlayer();
		if (mCurrentMediaPlayer == null) {
			// MediaPlayer.create returns null when it can't prepare the URI, so the null becomes
			// an exception for start's caller.
			throw new Exception("Can't create MediaPlayer from " + mUri);
		}
		mCurrentMediaPlayer.setOnErrorListener(this);
		mCurrentMediaPlayer.setOnCompletionListener(this);
	}

	private MediaPlayer createMediaPlayer() {
		states.add(CREATE_MEDIA_PLAYER);
		return MediaPlayer.create(mContext, mUri);
	}

	/**
	 * Prepares the player that follows the current one and links it with setNextMediaPlayer;
	 * mCurrentMediaPlayer must be non-null.
	 */
	private void createNextMediaPlayer() throws Exception {
		debug(String.format("createNextMediaPlayer mCount:%s, mLoops:%s", mCount, mLoops));
		states.add(CREATE_NEXT_MEDIA_PLAYER);
		if (mNextMediaPlayer != null) {
			mNextMediaPlayer.stop();
			mNextMediaPlayer.setOnErrorListener(null);
			mNextMediaPlayer.setOnCompletionListener(null);
			mNextMediaPlayer.reset();
			mNextMediaPlayer.release();
			mNextMediaPlayer = null;
		}
		mNextMediaPlayer = createMediaPlayer();
		if (mNextMediaPlayer == null) {
			throw new Exception("Can't create MediaPlayer from " + mUri);
		}
		mNextMediaPlayer.setOnErrorListener(this);
		mNextMediaPlayer.setOnCompletionListener(this);
		mNextMediaPlayer.setVolume(mVolume, mVolume);
		mNextMediaPlayer.seekTo(mSeekTo);
		mCurrentMediaPlayer.setNextMediaPlayer(mNextMediaPlayer);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		debug(String.format("onCompletion mCount:%s, mLoops:%s", mCount, mLoops));
		states.add(ON_COMPLETION);
		mCount++;
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.stop();
			mCurrentMediaPlayer.setOnErrorListener(null);
			mCurrentMediaPlayer.setOnCompletionListener(null);
			mCurrentMediaPlayer.reset();
			mCurrentMediaPlayer.release();
			mCurrentMediaPlayer = null;
		}
		if (mNextMediaPlayer != null) {
			mCurrentMediaPlayer = mNextMediaPlayer;
			mNextMediaPlayer = null;

			// Another next player is needed only if a loop remains after the one just promoted.
			// With mLoops 3, the first completion leaves mCount at 1, and 1+1<3 is true; the
			// second leaves it at 2, and 2+1<3 is false.
			final boolean willContinue = mCount + 1 < mLoops;
			if (willContinue) {
				// When the next player can't be created, the loops end with the one playing now.
				try {
					createNextMediaPlayer();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, String.format(" --- willContinue:%s", willContinue));

		}
		// With mLoops 3 this is true on the third completion. With loops 0 or less, mCount passes
		// mLoops on the first completion, so the listener never fires.
		boolean willCompleteAll = mCount == mLoops;
		if (willCompleteAll) {
			Log.d(TAG, String.format("...END mUri:%s", mUri));
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(this);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.e(TAG, String.format("onError what:%s extra:%s mUri:%s", what, extra, mUri));
		states.add(ON_ERROR);
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(this, what, extra);
		}
		// Returning true tells MediaPlayer the error was handled, so it does not go on to call
		// onCompletion.
		return true;
	}

	/**
	 * Frees both players. The object can be started again afterwards, because start creates new
	 * players.
	 */
	public void release() throws Exception {
		debug(String.format("release mUri:%s", mUri));
		states.add(RELEASE);
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.stop();
			mCurrentMediaPlayer.setOnErrorListener(null);
			mCurrentMediaPlayer.setOnCompletionListener(null);
			mCurrentMediaPlayer.reset();
			mCurrentMediaPlayer.release();
			mCurrentMediaPlayer = null;
		}
		if (mNextMediaPlayer != null) {
			mNextMediaPlayer.stop();
			mNextMediaPlayer.setOnErrorListener(null);
			mNextMediaPlayer.setOnCompletionListener(null);
			mNextMediaPlayer.reset();
			mNextMediaPlayer.release();
			mNextMediaPlayer = null;
		}
	}

	/**
	 * Stores the offset for players created later and moves any existing players to it.
	 */
	public void seekTo(int msec) {
		debug(String.format("seekTo msec:%s", msec));
		states.add(SEEK_TO);
		this.mSeekTo = msec;
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.seekTo(mSeekTo);
		}
		if (mNextMediaPlayer != null) {
			mNextMediaPlayer.seekTo(mSeekTo);
		}
	}

	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		states.add(SET_ON_COMPLETION_LISTENER);
		this.mOnCompletionListener = onCompletionListener;
	}
	
	public void setOnErrorListener(OnErrorListener onErrorListener) {
		states.add(SET_ON_ERROR_LISTENER);
		this.mOnErrorListener = onErrorListener;
	}

	public void setVolume(float volume) {
		debug(String.format("setVolume volume:%s", volume));
		states.add(SET_VOLUME);
		this.mVolume = volume;
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.setVolume(mVolume, mVolume);
		}
		if (mNextMediaPlayer != null) {
			mNextMediaPlayer.setVolume(mVolume, mVolume);
		}
	}

	/**
	 * Creates fresh players on each call, so a restart discards the old ones. It throws if a
	 * player can't be created; the loop count is stored even then. With loops 1, no next player is
	 * made, and the first completion ends playback.
	 */
	public void start(int loops) throws Exception {
		debug(String.format("start mLoops:%s mVolume:%s mSeekTo:%s", loops, mVolume, mSeekTo));
		states.add(START);
		this.mLoops = loops;
		createCurrentMediaPlayer();
		if (mLoops > 1) {
			createNextMediaPlayer();
		}
		mCount = 0;
		mCurrentMediaPlayer.start();
		mCurrentMediaPlayer.setVolume(mVolume, mVolume);
		mCurrentMediaPlayer.seekTo(mSeekTo);
	}

	/**
	 * Resets the count and frees both players; no completion is reported.
	 */
	public void stop() throws Exception {
		debug(String.format("stop mUri:%s", mUri));
		states.add(STOP);
		// No current player after the last loop ended or before a start: release frees the rest.
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.stop();
		}
		mCount = 0;
		release();
	}
}
