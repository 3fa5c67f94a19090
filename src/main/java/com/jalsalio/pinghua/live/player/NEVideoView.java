/*
 * Plays one video path through a NEMediaPlayer drawn on this SurfaceView, with a buffering view
 * and a controller toggled by taps. setVideoPath stores the path and runs openVideo. openVideo
 * releases any earlier player and builds a new one from the current buffer strategy and surface
 * holder, then prepares it asynchronously. The surface callbacks keep mSurfaceHolder in step with
 * the real surface, so the player gets its display whichever exists first. Set the buffer strategy
 * and buffering view before setVideoPath, since openVideo reads them only when it runs.
 */
package com.jalsalio.pinghua.live.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.neliveplayer.NEMediaPlayer;

/**
 * 直播/点播的视频显示控件：在 SurfaceView 上用网易播放器(NEMediaPlayer)播放，
 * 缓冲时显示等待界面，点击视频显示或隐藏播放控制器(NEMediaController)
 */
public class NEVideoView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Null until setVideoPath opens a player and again after release_resource; each playback call
	 * checks it, so calls made before opening do nothing or return 0.
	 */
	private NEMediaPlayer mMediaPlayer;
	private NEMediaController mMediaController;
	private View mBufferingIndicator;
	/**
	 * Null before surfaceCreated and after surfaceDestroyed; openVideo passes it as it is, and a
	 * player opened before the surface exists gets its display later in surfaceCreated.
	 */
	private SurfaceHolder mSurfaceHolder;
	private String mVideoPath;
	private int mBufferStrategy;
	private boolean mPauseInBackground;
	// 用户在控制器上暂停
	private boolean mPaused;

	public NEVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers this view for its own surface lifecycle, which is what fills and clears
		// mSurfaceHolder.
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** 缓冲策略：0 直播低延时，1 点播 */
	public void setBufferStrategy(int bufferStrategy) {
		mBufferStrategy = bufferStrategy;
	}

	/** 控制器放在视频所在布局的底部 */
	public void setMediaController(NEMediaController controller) {
		mMediaController = controller;
		// The controller is then added to this view's parent, so this view must already be
		// attached to a ViewGroup parent (getParent() null fails here), and ALIGN_PARENT_BOTTOM
		// only takes effect when that parent is a RelativeLayout.
		controller.setMediaPlayer(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((ViewGroup) getParent()).addView(controller, lp);
	}

	public void setBufferingIndicator(View bufferingIndicator) {
		mBufferingIndicator = bufferingIndicator;
	}

	/** livestream 直播，其余为点播；两种的播放方式相同 */
	public void setMediaType(String mediaType) {
	}

	/** 播放器没有解码方式的选项 */
	public void setHardwareDecoder(boolean hardware) {
	}

	/** 进入后台(画面销毁)时是否暂停 */
	public void setPauseInBackground(boolean pauseInBackground) {
		mPauseInBackground = pauseInBackground;
	}

	public void setVideoPath(String path) {
		mVideoPath = path;
		openVideo();
	}

	private void openVideo() {
		if (mVideoPath == null) {
			return;
		}
		// Releasing first means calling setVideoPath again replaces the stream rather than leaving
		// two players running.
		release_resource();
		mMediaPlayer = new NEMediaPlayer();
		mMediaPlayer.setBufferStrategy(mBufferStrategy);
		mMediaPlayer.setDataSource(mVideoPath);
		mMediaPlayer.setDisplay(mSurfaceHolder);
		// The first rendered frame is the only event that hides the buffering view; it also
		// refreshes the controller's pause/play button to the new playing state.
		mMediaPlayer.setOnInfoListener(new NEMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(NEMediaPlayer mp, int what, int extra) {
				// 第一帧画面出来，缓冲结束
				if (what == NEMediaPlayer.NELP_FIRST_VIDEO_RENDERED) {
					showBuffering(false);
					if (mMediaController != null) {
						mMediaController.updatePausePlay();
					}
				}
				return true;
			}
		});
		// At the end of playback the controller is shown, leaving its controls on screen.
		mMediaPlayer.setOnCompletionListener(new NEMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(NEMediaPlayer mp) {
				if (mMediaController != null) {
					mMediaController.show();
				}
			}
		});
		// The buffering view is shown before prepareAsync returns and stays until the first-frame
		// info event arrives.
		showBuffering(true);
		mMediaPlayer.prepareAsync();
	}

	private void showBuffering(boolean show) {
		if (mBufferingIndicator != null) {
			mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void start() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	/** 控制器的暂停/播放按钮 */
	void setPausedByUser(boolean paused) {
		mPaused = paused;
		if (paused) {
			pause();
		} else {
			start();
		}
	}

	/** 是否被用户暂停(后台回来时不自动播放) */
	public boolean isPaused() {
		return mPaused;
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public void seekTo(long msec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public long getDuration() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
	}

	public long getCurrentPosition() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
	}

	/** 释放播放器 */
	public void release_resource() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN toggles the controller; returning true consumes the whole gesture, so
		// later move and up events also come to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Kept so a later openVideo can hand the surface to a new player.
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is detached from the surface as it is destroyed; playback keeps running
		// unless setPauseInBackground(true) was called, and then it is paused with mPaused left
		// false.
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
		if (mPauseInBackground) {
			pause();
		}
	}
}
