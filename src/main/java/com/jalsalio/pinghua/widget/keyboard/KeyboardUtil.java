/*
 * Shows an in-page digit keyboard and feeds its key presses into one EditText at a time. The
 * constructor finds the keyboard view in the activity's current layout and wires every Button
 * under it to onClick, so it must run after that layout is set. attachTo then picks the target
 * field and shows the keyboard. onClick sends the ok and cancel keys to the listeners given by
 * setOnOkClick and setOnCancelClick, and edits the field at its cursor for any other key.
 */
package com.jalsalio.pinghua.widget.keyboard;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalsalio.pinghua.R;

/**
 * 页面内的数字键盘：页面布局 include 了 R.layout.keyboard_number（根 id keyboard_view）。
 * attachTo 把键盘接到一个输入框并显示（不弹系统输入法），数字键输入、删除键退格，
 * 确定 / 取消 键回调 OnOkClick / onCancelClick。
 */
public class KeyboardUtil implements View.OnClickListener {
	private Activity mActivity;
	private View mKeyboardView;
	private EditText mEditText;
	private OnOkClick mOnOkClick;
	private onCancelClick mOnCancelClick;

	public KeyboardUtil(Activity activity) {
		mActivity = activity;
		mKeyboardView = activity.findViewById(R.id.keyboard_view);
		bindKeys(mKeyboardView);
	}

	/** 给键盘里所有按键设置点击 */
	private void bindKeys(View view) {
		if (view instanceof Button) {
			view.setOnClickListener(this);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Recurses into nested groups so keys inside row layouts are reached; a view that is
			// neither a Button nor a ViewGroup gets no listener.
			for (int i = 0; i < group.getChildCount(); i++) {
				bindKeys(group.getChildAt(i));
			}
		}
	}

	public void attachTo(EditText editText) {
		// Only the latest field is edited; the keys stay bound, so a second attachTo just switches
		// the target.
		mEditText = editText;
		editText.setInputType(InputType.TYPE_NULL); // 不弹系统输入法
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		mKeyboardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ok and cancel work even before attachTo; the other keys do nothing until a field is
		// attached.
		if (id == R.id.key_ok) {
			mOnOkClick.onOkClick();
		} else if (id == R.id.key_cancel) {
			mOnCancelClick.onCancellClick();
		} else if (mEditText != null) {
			Editable text = mEditText.getText();
			// getSelectionStart gives -1 when the field has no cursor, so input then goes to
			// position 0. With "123" and the cursor at 2, delete gives "13" and key 5 gives
			// "1253".
			int start = Math.max(mEditText.getSelectionStart(), 0);
			if (id == R.id.key_delete) {
				if (start > 0) {
					text.delete(start - 1, start);
				}
			} else {
				text.insert(start, ((Button) v).getText());
			}
		}
	}

	public void setOnOkClick(OnOkClick onOkClick) {
		mOnOkClick = onOkClick;
	}

	public void setOnCancelClick(onCancelClick onCancelClick) {
		mOnCancelClick = onCancelClick;
	}

	public interface OnOkClick {
		void onOkClick();
	}

	public interface onCancelClick {
		void onCancellClick();
	}
}
