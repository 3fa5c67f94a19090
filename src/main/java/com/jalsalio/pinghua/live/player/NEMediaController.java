/*
 * Builds a horizontal control bar in code. Its children depend on the media type and creator given
 * to the constructor, and its buttons drive a NEVideoView. show and hide toggle visibility and
 * schedule two runnables on this view's queue: one hides the bar after SHOW_TIME, the other
 * refreshes progress every second while the bar is visible. setMediaPlayer has to be called before
 * show or any click, because the play/pause and progress code read the player without null checks.
 * The follow button posts to the server and changes its label only after a successful reply.
 */
package com.jalsalio.pinghua.live.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 播放控制器：暂停/播放按钮；点播(videoondemand)另有进度条和时间；有主播(creator)时显示关注按钮。
 * 由 NEVideoView 放在视频底部，点击视频显示，3秒后自动隐藏
 */
public class NEMediaController extends LinearLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Milliseconds the bar stays up after the last show call; every show restarts this countdown.
	 */
	private static final int SHOW_TIME = 3000;

	private NEVideoView mPlayer;
	private ImageButton mPauseButton;
	private SeekBar mProgress;
	private TextView mCurrentTime;
	private Button mFollowButton;
	private String mCreator;
	private boolean mFollowed;
	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;
	private HttpUtils httpUtils = new HttpUtils();

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	// 自动隐藏
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	// 显示时每秒刷新进度
	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				updateProgress();
				// Reschedules itself only while the bar is visible, and hide also removes it, so
				// the loop stops once the bar is gone.
				postDelayed(this, 1000);
			}
		}
	};

	public NEMediaController(Context context, String mediaType, String creator, boolean followed) {
		super(context);
		mCreator = creator;
		mFollowed = followed;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x99000000);

		mPauseButton = new ImageButton(context);
		mPauseButton.setBackgroundColor(0);
		mPauseButton.setOnClickListener(this);
		addView(mPauseButton);

		if ("videoondemand".equals(mediaType)) {
			mCurrentTime = new TextView(context);
			mCurrentTime.setTextColor(0xFFFFFFFF);
			addView(mCurrentTime);
			mProgress = new SeekBar(context);
			// Progress uses a fixed 0..1000 scale, whatever the video's length.
			mProgress.setMax(1000);
			mProgress.setOnSeekBarChangeListener(this);
			addView(mProgress, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		} else {
			// Without a seek bar, an empty weighted view fills the middle so the follow button
			// still sits at the right edge.
			addView(new View(context), new LayoutParams(0, 1, 1));
		}

		// With no creator there is no follow button, and mFollowButton stays null.
		if (!TextUtils.isEmpty(creator)) {
			mFollowButton = new Button(context);
			mFollowButton.setText(followed ? "已关注" : "关注Ta");
			mFollowButton.setOnClickListener(this);
			addView(mFollowButton);
		}
		// Starts hidden; show makes it visible.
		setVisibility(GONE);
	}

	void setMediaPlayer(NEVideoView player) {
		mPlayer = player;
		// Sets the first play/pause icon, which needs the player just assigned.
		updatePausePlay();
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	void show() {
		// The pending hide is cancelled first, so repeated calls extend the visible time instead
		// of queuing several hides.
		removeCallbacks(mHide);
		if (!isShowing()) {
			setVisibility(VISIBLE);
			// mUpdate is posted only on the change from hidden to visible, so two copies of the
			// loop never run at once.
			post(mUpdate);
			if (mShownListener != null) {
				mShownListener.onShown();
			}
		}
		updatePausePlay();
		postDelayed(mHide, SHOW_TIME);
	}

	void hide() {
		removeCallbacks(mHide);
		// Both runnables are removed even when the bar is already hidden, so no hide or update is
		// left queued.
		removeCallbacks(mUpdate);
		if (isShowing()) {
			setVisibility(GONE);
			if (mHiddenListener != null) {
				mHiddenListener.onHidden();
			}
		}
	}

	void updatePausePlay() {
		boolean playing = !mPlayer.isPaused();
		mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}

	private void updateProgress() {
		if (mProgress == null) {
			return;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		// For example, 30000 ms of 120000 ms gives 250. An unknown or zero duration shows 0
		// instead of dividing by zero.
		mProgress.setProgress(duration > 0 ? (int) (1000 * position / duration) : 0);
		// Minutes are not capped at 60: 3725000 ms shows 62:05.
		mCurrentTime.setText(String.format("%02d:%02d", position / 60000, position / 1000 % 60));
	}

	@Override
	public void onClick(View v) {
		if (v == mPauseButton) {
			// Flips the player's user-pause state; show then updates the icon and restarts the
			// hide timer.
			mPlayer.setPausedByUser(!mPlayer.isPaused());
			show();
		} else if (v == mFollowButton) {
			follow(!mFollowed);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Cancels the pending hide so the bar stays up while the user drags.
		removeCallbacks(mHide);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Maps the 0..1000 progress back to milliseconds: 500 on a 120000 ms video seeks to 60000.
		// show then restarts the hide timer.
		mPlayer.seekTo(mPlayer.getDuration() * seekBar.getProgress() / 1000);
		show();
	}

	/**
	 * 关注或取消关注主播
	 */
	private void follow(final boolean add) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("from", MyPreferences.getUserId(getContext()) + "");
		// from is the current user's id and to is the creator string given to the constructor.
		params.addQueryStringParameter("to", mCreator);
		httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl(
				add ? "followServices/add_follow" : "followServices/remove_follow"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getBooleanValue("success")) {
								// State and label change only when the server reports success. An
								// empty body, a false success or a network failure leaves the
								// button as it was.
								mFollowed = add;
								mFollowButton.setText(add ? "已关注" : "关注Ta");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
}
