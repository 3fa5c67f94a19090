package com.netease.neliveplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

/**
 * Stand-in for the NetEase live player SDK (not served here): a player that decodes nothing. It
 * keeps the data source (getDataSource) and reports to its listeners through a Handler on the main
 * looper: prepareAsync -> onPrepared; playing (start once prepared) -> onInfo(NELP_FIRST_VIDEO_RENDERED);
 * stop -> onCompletion. Position and duration come from a plain clock: the time played so far.
 */
public class NEMediaPlayer {
	/** onInfo: playing has begun (the first picture would be on screen). */
	public static final int NELP_FIRST_VIDEO_RENDERED = 3;

	public interface OnPreparedListener {
		void onPrepared(NEMediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(NEMediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(NEMediaPlayer mp);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPreparedListener onPreparedListener;
	private OnInfoListener onInfoListener;
	private OnCompletionListener onCompletionListener;
	private String dataSource;
	private boolean prepared;
	private boolean started;
	private long position;// 暂停时已播放的毫秒数
	private long startTime;// 本次开始播放的时刻

	/**
	 * A fixed string here, not the SDK's version number.
	 */
	public String getVersion() {
		return "stand-in";
	}

	public void setLogLevel(int level) {
	}

	// 不解码, 缓冲策略与显示都不用
	public void setBufferStrategy(int strategy) {
	}

	public void setDataSource(String path) {
		dataSource = path;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		onInfoListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void prepareAsync() {
		handler.post(new Runnable() {
			public void run() {
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(NEMediaPlayer.this);
				}
				if (started) {
					playing();
				}
			}
		});
	}

	/** Before prepared, playing begins once prepared. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (prepared) {
			playing();
		}
	}

	private void playing() {
		startTime = SystemClock.elapsedRealtime();
		handler.post(new Runnable() {
			public void run() {
				if (onInfoListener != null) {
					onInfoListener.onInfo(NEMediaPlayer.this, NELP_FIRST_VIDEO_RENDERED, 0);
				}
			}
		});
	}

	public void pause() {
		position = getCurrentPosition();
		started = false;
	}

	public boolean isPlaying() {
		return prepared && started;
	}

	public void seekTo(long msec) {
		position = msec;
		startTime = SystemClock.elapsedRealtime();
	}

	public long getCurrentPosition() {
		return isPlaying() ? position + SystemClock.elapsedRealtime() - startTime : position;
	}

	/**
	 * Gives the time played so far, not the media's length as the SDK's player does.
	 */
	public long getDuration() {
		return getCurrentPosition();
	}

	/** Ends playing; the listeners are told of completion. */
	public void stop() {
		pause();
		handler.post(new Runnable() {
			public void run() {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(NEMediaPlayer.this);
				}
			}
		});
	}

	/** Nothing is reported after release. */
	public void release() {
		started = false;
		prepared = false;
		handler.removeCallbacksAndMessages(null);
		onPreparedListener = null;
		onInfoListener = null;
		onCompletionListener = null;
	}
}
