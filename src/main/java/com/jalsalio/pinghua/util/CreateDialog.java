/*
 * Static factories that build AlertDialog, ProgressDialog and DatePickerDialog instances with
 * Chinese button labels and wire in the caller's click listeners. None of them calls show(), so
 * callers can still change the dialog before showing it. A button given a null listener simply
 * dismisses the dialog.
 */
package com.jalsalio.pinghua.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.Locale;

/**
 * 创建常用对话框：进度、列表、提示、输入、日期等。
 * 返回的对话框都未显示，由调用者 show()。
 */
public class CreateDialog {

	/** 不可取消的进度对话框 */
	public static ProgressDialog progressdialog(Context context, String msg) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(msg);
		// Neither the back key nor an outside tap can close it, so the caller must call dismiss()
		// when the work ends.
		pd.setCancelable(false);
		return pd;
	}

	/** 无标题的列表对话框 */
	public static AlertDialog ItemsDialog(Context context, String[] items,
			DialogInterface.OnClickListener listener) {
		// Tapping an item runs listener with that item's index and then closes the dialog.
		return new AlertDialog.Builder(context).setItems(items, listener).create();
	}

	/** 列表对话框，title 为空串时不显示标题 */
	public static AlertDialog ItemsDialog(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).create();
	}

	/** 只有“确定”按钮的提示框 */
	public static AlertDialog WarningDialog(Context context, String title, String msg) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).create();
	}

	/** 确认框：“确定”执行 pos，“取消”关闭 */
	public static AlertDialog WarningDialogWithCancel(Context context, String title, String msg,
			DialogInterface.OnClickListener pos) {
		// Passes a null negative listener, so “取消” only dismisses.
		return WarningDialogWithCancel(context, title, msg, pos, null);
	}

	/** 确认框：“确定”执行 pos，“取消”执行 neg（为空时只关闭） */
	public static AlertDialog WarningDialogWithCancel(Context context, String title, String msg,
			DialogInterface.OnClickListener pos, DialogInterface.OnClickListener neg) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", pos).setNegativeButton("取消", neg).create();
	}

	/** 带输入框的对话框；listener 可为空，调用者可在 show() 之后改写确定按钮 */
	public static AlertDialog EditTextDialog(Context context, String title, EditText et,
			DialogInterface.OnClickListener listener) {
		// The EditText becomes the dialog's content view, so it must not already be attached to
		// another parent.
		return new AlertDialog.Builder(context).setTitle(title).setView(et)
				.setPositiveButton("确定", listener).setNegativeButton("取消", null).create();
	}

	/** 由 Adapter 提供列表项的对话框，点击即关闭；title 为空串时不显示标题 */
	public static AlertDialog AdapterDialog(Context context, String title, ListAdapter adapter,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setAdapter(adapter, listener).create();
	}

	/** 单选列表对话框（默认选中第一项），选择后按“确定”；确定按钮由调用者在 show() 之后接管 */
	public static AlertDialog AdapterDialogWithButton(Context context, String title,
			ListAdapter adapter, DialogInterface.OnClickListener listener) {
		// checkedItem 0 preselects the first row. Tapping an item only moves the check and calls
		// listener; it does not close the dialog. The null “确定” listener only dismisses unless the
		// caller replaces the button's handler after show().
		return new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(adapter, 0, listener)
				.setPositiveButton("确定", null).setNegativeButton("取消", null).create();
	}

	/** 日期选择框，选定后以 yyyy-MM-dd 填入 et；theme 为 AlertDialog 的主题常量 */
	public static DatePickerDialog DateTimeDialog(Context context, int theme, final EditText et,
			int year, int month, int day) {
		// year, month and day seed the picker, and month uses the same zero-based numbering as
		// onDateSet. A picked month index 0 and day 5 give the suffix -01-05, and the year is
		// zero-padded to four digits.
		return new DatePickerDialog(context, theme, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				// 月份从 0 开始
				et.setText(String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d));
			}
		}, year, month, day);
	}

	/** 提示未绑定手机号：“去绑定”执行 listener，“取消”关闭 */
	public static AlertDialog PhoneDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener listener) {
		// Same layout as WarningDialogWithCancel, but the positive button reads “去绑定”.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("去绑定", listener).setNegativeButton("取消", null).create();
	}
}
