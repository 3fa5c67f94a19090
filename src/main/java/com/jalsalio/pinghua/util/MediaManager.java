/*
 * Keeps one static MediaPlayer shared by all callers. playSound reuses it after reset(), prepares
 * it asynchronously and starts playback in onPrepared. pause and resume toggle it, and release
 * frees it so the next playSound builds a new one.
 */
package com.jalsalio.pinghua.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 语音播放：一次只播放一段（本地文件或网络地址），页面暂停、恢复、销毁时随之暂停、继续、释放。
 */
public class MediaManager {

	private static MediaPlayer mMediaPlayer;
	/** 是否由 pause() 暂停 */
	private static boolean isPause;

	/** 播放 path（文件路径或 URL），放完回调 listener；正在放的那段先停下 */
	public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					return false;
				}
			});
		} else {
			// reset puts the player back into the idle state, the only state in which
			// setDataSource is allowed.
			mMediaPlayer.reset();
		}
		// Cleared so that resume() does nothing until this new clip has itself been paused.
		isPause = false;
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(listener);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mMediaPlayer.setDataSource(path);
			// 网络地址在后台准备，准备好后开始播放
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A bad path or source is only printed; since nothing was prepared, no playback or
			// completion callback follows.
			e.printStackTrace();
		}
	}

	/** 暂停正在播放的语音 */
	public static void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
		}
	}

	/** 继续播放被暂停的语音 */
	public static void resume() {
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}

	/** 释放播放器 */
	public static void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
