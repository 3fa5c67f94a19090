/*
 * Records AMR-NB voice from the microphone while the button is held after a long press, saving
 * each take to a timestamped .amr file in the app's files/voice folder. The long-click listener
 * starts recording with startRecord. onTouchEvent then calls stopRecord on finger up or touch
 * cancel, which either hands the duration and path to the listener or deletes the file. A non-null
 * mRecorder marks an active recording.
 */
package com.jalsalio.pinghua.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * 按住说话的录音按钮：长按开始用 MediaRecorder 录到应用目录下的 voice/xxx.amr，松开结束并通过
 * AudioFinishRecorderListener 交出时长和文件路径；不足 1 秒的录音丢弃。短按仍是普通点击。
 */
public class AudioRecordButton extends Button {
	private static final float MIN_SECONDS = 1f;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;
	private AudioFinishRecorderListener mListener;

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true once recording starts consumes the long press, so lifting the
				// finger does not also fire a normal click.
				return startRecord();
			}
		});
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	private boolean startRecord() {
		File dir = new File(getContext().getFilesDir(), "voice");
		dir.mkdirs();
		// A millisecond time stamp as the file name keeps successive takes from overwriting each
		// other.
		mFilePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFilePath);
			// MediaRecorder requires source, format, encoder and output file to be set in this
			// order before prepare and start.
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) { // 没有录音权限或麦克风被占用
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
			return false;
		}
		mStartTime = SystemClock.elapsedRealtime();
		setText("松开 结束");
		return true;
	}

	/** 结束录音；released 为 false（触摸被取消）时丢弃 */
	private void stopRecord(boolean released) {
		boolean recorded = true;
		try {
			// stop throws when no audio data was captured, and the take is then discarded.
			mRecorder.stop();
		} catch (RuntimeException e) { // 录音太短时 stop 会失败
			recorded = false;
		}
		mRecorder.release();
		mRecorder = null;
		setText("按住 说话");
		// For example, releasing after 850 ms gives 0.85 seconds, below MIN_SECONDS, so the file
		// is deleted and the too-short toast is shown.
		float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
		if (released && recorded && seconds >= MIN_SECONDS) {
			// setAudioFinishRecorderListener must have been called before any take can finish
			// here.
			mListener.onFinished(seconds, mFilePath);
		} else {
			new File(mFilePath).delete();
			if (released) {
				Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// This acts only while recording, so plain taps pass straight through to Button.
		if (mRecorder != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			stopRecord(action == MotionEvent.ACTION_UP);
		}
		return super.onTouchEvent(event);
	}

	public interface AudioFinishRecorderListener {
		void onFinished(float seconds, String filePath);
	}
}
