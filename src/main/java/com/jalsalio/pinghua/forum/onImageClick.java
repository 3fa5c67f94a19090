/*
 * Click listener that opens ShowImage, putting the given image array into the "path" extra as JSON
 * text, which is the form ShowImage parses.
 */
package com.jalsalio.pinghua.forum;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.jalsalio.pinghua.ShowImage;

/**
 * 点击作品图片：打开 ShowImage 查看这组图片。
 */
public class onImageClick implements View.OnClickListener {

	private Context context;
	private JSONArray ja;

	public onImageClick(Context context, JSONArray ja) {
		this.context = context;
		this.ja = ja;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ShowImage.class);
		// The context must be able to start activities; an application context would need
		// FLAG_ACTIVITY_NEW_TASK.
		intent.putExtra("path", ja.toString());
		context.startActivity(intent);
	}
}
