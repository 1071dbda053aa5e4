/*
 * Keeps MPlayer objects in a static table keyed by id, behind a single shared instance. create
 * assigns the next id and sets the factory as the player's completion and error listener; play
 * combines create with start. When a player completes or fails, it is released and removed from
 * the table, and then the one outer listener gets the id or the player. The id-based methods look
 * the player up in the table; after release the lookup gives null, so seekTo, setVolume, start and
 * stop on that id throw a NullPointerException.
 */
package com.quavavex.ane.sounds;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

public class MPlayerFactory implements MPlayer.OnCompletionListener, MPlayer.OnErrorListener {

	private static final String TAG = "MPlayerFactory";

	private void debug(String s) {
	}

	public interface OnCompletionListener {

		void onCompletion(int id);

	}

	public interface OnErrorListener {

		void onError(MPlayer mPlayer, int what, int extra);

	}

	private static final MPlayerFactory instance = new MPlayerFactory();

	/**
	 * SparseArray maps int ids to players without boxing; being static, it is one table for the
	 * process.
	 */
	private static SparseArray<MPlayer> map = new SparseArray<MPlayer>();

	/**
	 * mCount only grows, so ids start at 1 and are not reused within a process. mCurrentCount
	 * tracks players still in the map.
	 */
	private int mCount = 0;

	private int mCurrentCount = 0;

	private OnCompletionListener mOnCompletionListener = null;

	private OnErrorListener mOnErrorListener = null;

	private MPlayerFactory() {
	}

	public static MPlayerFactory getInstance() {
		return instance;
	}

	/**
	 * The player is stored and its listeners are set, but nothing plays until start.
	 */
	public int create(Context context, Uri uri) throws Exception {
		debug(String.format("create uri:%s", uri));
		mCurrentCount++;
		MPlayer player = new MPlayer(context, uri);
		player.id = ++mCount;
		map.put(player.id, player);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		return player.id;
	}

	@Override
	public void onCompletion(MPlayer mPlayer) {
		debug(String.format("onCompletion id:%s", mPlayer.id));
		try {
			release(mPlayer.id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mPlayer.id);
		}
		mPlayer.setOnCompletionListener(null);
		mPlayer.setOnErrorListener(null);
	}

	@Override
	public void onError(MPlayer mPlayer, int what, int extra) {
		debug(String.format("onError id:%s what:%s extra:%s", mPlayer.id, what, extra));
		// release catches the player's own exceptions, so the outer listener is still called.
		release(mPlayer.id);

		if (mOnErrorListener != null) {
			mOnErrorListener.onError(mPlayer, what, extra);
		}

	}

	public int play(Context context, Uri uri) throws Exception {
		int id = create(context, uri);
		// The caller gets no id when start throws, so the player is released here.
		try {
			start(id);
		} catch (Exception e) {
			release(id);
			throw e;
		}
		return id;
	}

	public int play(Context context, Uri uri, int loops, int startTime) throws Exception {
		int id = create(context, uri);
		// The caller gets no id when start throws, so the player is released here.
		try {
			start(id, loops, startTime);
		} catch (Exception e) {
			release(id);
			throw e;
		}
		return id;
	}

	/**
	 * An unknown or already released id has no effect, so mCurrentCount drops once per player.
	 */
	public void release(int id) {
		debug(String.format("release id:%s", id));
		if (map.get(id, null) != null) {
			try {
				map.get(id).release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.remove(id);
			mCurrentCount--;
			debug(String.format("release end:%s id:%s", mCurrentCount, id));
		}
	}

	public void seekTo(int id, int msec) throws Exception {
		debug(String.format("seekTo id:%s msec:%s", id, msec));
		map.get(id).seekTo(msec);
	}

	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		this.mOnCompletionListener = onCompletionListener;

	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.mOnErrorListener = onErrorListener;
	}

	public void setVolume(int id, float volume) throws Exception {
		debug(String.format("setVolume id:%s volume:%s", id, volume));
		map.get(id).setVolume(volume);
	}

	public void start(int id) throws Exception {
		debug(String.format("start id:%s", id));
		map.get(id).start(1);
	}

	public void start(int id, int loops) throws Exception {
		debug(String.format("start id:%s loops:%s", id, loops));
		map.get(id).start(loops);
	}

	public void start(int id, int loops, int startTime) throws Exception {
		debug(String.format("start id:%s loops:%s, startTime:%s", id, loops, startTime));
		MPlayer mPlayer = map.get(id);
		// Seeking first stores the offset, so start applies it to the players it creates.
		mPlayer.seekTo(startTime);
		mPlayer.start(loops);
	}

	public void stop(int id) throws Exception {
		debug(String.format("stop id:%s", id));
		map.get(id).stop();
	}

}
