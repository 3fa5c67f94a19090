/*
 * Shows an expert's scoring form for one submitted drawing and posts the finished review to the
 * forum service. The topic id, image name and student name come in through the launching Intent,
 * and the expert's name comes from stored preferences. Each of the four advice rows can be typed
 * or spoken: its ImageButton switches between an EditText and an AudioRecordButton, and a finished
 * recording stores its file path and reveals a playback icon. On submit, the score, all four texts
 * and any recordings (Base64-encoded) go into one JSON object. Each row must have either a
 * recording or at least 6 typed characters before the POST is sent.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MediaManager;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.AudioRecordButton;
import com.jalsalio.pinghua.widget.AudioRecordButton.AudioFinishRecorderListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One class handles every click, whether for the score panel, the four row switches, the four
 * playback icons, the first record button or the submit button, by switching on the view id. The
 * same onTouch is shared by all four record buttons.
 */
public class Expert_Reply extends Activity implements OnClickListener,OnTouchListener {
	  private static final String TAG = "Expert_Reply";
	  private EditText replyText1;  //第一行输入框
	  private EditText replyText2;  //第二行输入框
	  private EditText replyText3;  //第三行输入框
	  private EditText replyText4;  //第四行输入框
	  /**
	   * True while the row is in voice mode, with the record button visible and the EditText gone.
	   * It starts false, so every row opens in text mode. Only the matching replyNSelect method
	   * flips it.
	   */
	  private Boolean voiceReply1 = false;
	  private Boolean voiceReply2 = false;
	  private Boolean voiceReply3 = false;
	  private Boolean voiceReply4 = false;
	  private ImageButton ib_select1;
	  private ImageButton ib_select2;
	  private ImageButton ib_select3;
	  private ImageButton ib_select4;
	  private AudioRecordButton recordButton1;
	  private AudioRecordButton recordButton2;
	  private AudioRecordButton recordButton3;
	  private AudioRecordButton recordButton4;
	  private FrameLayout fl_voice_data1;
	  private FrameLayout fl_voice_data2;
	  private FrameLayout fl_voice_data3;
	  private FrameLayout fl_voice_data4;
	  private ImageView iv_voice_data1;
	  private ImageView iv_voice_data2;
	  private ImageView iv_voice_data3;
	  private ImageView iv_voice_data4;
	  private View iv_voice_data1_anim;
	  private View iv_voice_data2_anim;
	  private View iv_voice_data3_anim;
	  private View iv_voice_data4_anim;
	  /**
	   * Set only by the matching showVoiceNLayout when a recording finishes, and never cleared, so
	   * a later recording replaces the earlier path. A non-empty path both enables playback and
	   * waives the 6-character minimum for that row at submit.
	   */
	  private String voicePath1;
	  private String voicePath2;
	  private String voicePath3;
	  private String voicePath4;
	  /**
	   * Read from the Intent in onCreate and defaults to 0 when the extra is absent. It is sent
	   * unchanged as the topicId of the reply.
	   */
	  private int topicId;
	  private String topicImage;
	  private TextView tv_score;//专家打分
	  private ScrollView sv_reply;
	  private ImageLoader imageLoader = ImageLoader.getInstance();
	  
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_reply);
		// Loaded from the app's assets and applied only to the score TextView.
		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/hwxk.ttf");//得到字体
		//设置图片图片
		ImageView iv_topic_image = (ImageView) findViewById(R.id.iv_topic_image);
		topicId = getIntent().getIntExtra("topicId", 0);
		topicImage = getIntent().getStringExtra("topicImage");
		// The picture is loaded only when a name was passed; otherwise the ImageView keeps
		// whatever the layout gives it.
		if(!TextUtils.isEmpty(topicImage)){
			imageLoader.displayImage(HttpUtil.getInstance().getImageUrl(topicImage), iv_topic_image);
		}
		
		//设置学生姓名
		TextView tv_student_name = (TextView) findViewById(R.id.tv_student_name);
		tv_student_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //文字加上划线
		tv_student_name.getPaint().setAntiAlias(true);//抗锯齿
		String submitUser =getIntent().getStringExtra("submitUser");
		tv_student_name.setText(submitUser);
		
		//设置专家姓名
		TextView tv_expert_name = (TextView) findViewById(R.id.tv_expert_name);
		tv_expert_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //文字加上划线
		tv_expert_name.getPaint().setAntiAlias(true);//抗锯齿
		// Falls back to a fixed default label when no real name is stored. The preference is read
		// twice: once for the test and once for the text.
		tv_expert_name.setText(TextUtils.isEmpty(MyPreferences.getRealName(Expert_Reply.this)) ? "评画专家" : MyPreferences.getRealName(Expert_Reply.this));
		
		//设置日期
		TextView tv_reply_date = (TextView) findViewById(R.id.tv_reply_date);
		tv_reply_date.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //文字加上划线
		tv_reply_date.getPaint().setAntiAlias(true);//抗锯齿
		// Today's date on the device, such as 2-digit month and day with a 4-digit year separated
		// by dashes. It is only displayed and is not part of the submitted reply.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		String date = sdf.format(new Date());
		tv_reply_date.setText(date);
		
		//设置标题
		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
		tv.setText("专家打分");
		//画评专家打分
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_score.setTypeface(typeface);
		//提交专家评分
		Button bt_expert_give_score = (Button)findViewById(R.id.rl_title).findViewById(R.id.bt_expert_give_score);
		bt_expert_give_score.setVisibility(View.VISIBLE);
		bt_expert_give_score.setOnClickListener(this);
		
		sv_reply = (ScrollView) findViewById(R.id.sv_reply);
		
		/**********************装载构图问答状态****************************/
		ib_select1 = (ImageButton) findViewById(R.id.ib_select1);
		ib_select1.setOnClickListener(this);
		fl_voice_data1 = (FrameLayout) findViewById(R.id.fl_voice_data1);
		iv_voice_data1 = (ImageView) findViewById(R.id.iv_voice_data1);
		iv_voice_data1.setOnClickListener(this);
		iv_voice_data1_anim = findViewById(R.id.iv_voice_data1_anim);
		replyText1 = (EditText) findViewById(R.id.replyText1);
		recordButton1 = (AudioRecordButton) findViewById(R.id.recordButton1);
		recordButton1.setOnClickListener(this);
		// The touch listener stops the enclosing ScrollView from taking over the gesture while the
		// button is held for recording.
		recordButton1.setOnTouchListener(this);
		// When recording ends, the callback receives the length and the file path; only the path
		// is kept, through showVoice1Layout.
		recordButton1.setAudioFinishRecorderListener(new AudioFinishRecorderListener()
		{
			@Override
			public void onFinished(float seconds, String filePath)
			{
				showVoice1Layout(filePath);
			}
		});
		
		/**********************装载造型问答状态****************************/
		ib_select2 = (ImageButton) findViewById(R.id.ib_select2);
		ib_select2.setOnClickListener(this);
		fl_voice_data2 = (FrameLayout) findViewById(R.id.fl_voice_data2);
		iv_voice_data2 = (ImageView) findViewById(R.id.iv_voice_data2);
		iv_voice_data2.setOnClickListener(this);
		iv_voice_data2_anim = findViewById(R.id.iv_voice_data2_anim);
		replyText2 = (EditText) findViewById(R.id.replyText2);
		recordButton2 = (AudioRecordButton) findViewById(R.id.recordButton2);
		recordButton2.setOnClickListener(this);
		recordButton2.setOnTouchListener(this);
		recordButton2.setAudioFinishRecorderListener(new AudioFinishRecorderListener()
		{
			@Override
			public void onFinished(float seconds, String filePath)
			{
				showVoice2Layout(filePath);
			}
		});
		
		/**********************装载色彩配置问答状态****************************/
		ib_select3 = (ImageButton) findViewById(R.id.ib_select3);
		ib_select3.setOnClickListener(this);
		fl_voice_data3 = (FrameLayout) findViewById(R.id.fl_voice_data3);
		iv_voice_data3 = (ImageView) findViewById(R.id.iv_voice_data3);
		iv_voice_data3.setOnClickListener(this);
		iv_voice_data3_anim = findViewById(R.id.iv_voice_data3_anim);
		replyText3 = (EditText) findViewById(R.id.replyText3);
		recordButton3 = (AudioRecordButton) findViewById(R.id.recordButton3);
		recordButton3.setOnClickListener(this);
		recordButton3.setOnTouchListener(this);
		recordButton3.setAudioFinishRecorderListener(new AudioFinishRecorderListener()
		{
			@Override
			public void onFinished(float seconds, String filePath)
			{
				showVoice3Layout(filePath);
			}
		});
		
		/**********************装载修改方案问答状态****************************/
		ib_select4 = (ImageButton) findViewById(R.id.ib_select4);
		ib_select4.setOnClickListener(this);
		fl_voice_data4 = (FrameLayout) findViewById(R.id.fl_voice_data4);
		iv_voice_data4 = (ImageView) findViewById(R.id.iv_voice_data4);
		iv_voice_data4.setOnClickListener(this);
		iv_voice_data4_anim = findViewById(R.id.iv_voice_data4_anim);
		replyText4 = (EditText) findViewById(R.id.replyText4);
		recordButton4 = (AudioRecordButton) findViewById(R.id.recordButton4);
		recordButton4.setOnClickListener(this);
		recordButton4.setOnTouchListener(this);
		recordButton4.setAudioFinishRecorderListener(new AudioFinishRecorderListener()
		{
			@Override
			public void onFinished(float seconds, String filePath)
			{
				showVoice4Layout(filePath);
			}
		});
		
		// Focus is cleared from all four text boxes and the keyboard is hidden for each, so the
		// screen does not open with the soft keyboard covering the form.
		replyText1.clearFocus();
		replyText2.clearFocus();
		replyText3.clearFocus();
		replyText4.clearFocus();
		//隐藏键盘  
		InputMethodManager inputManager =
		(InputMethodManager) replyText1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(replyText1.getWindowToken(),0); 
		 
		inputManager =
		(InputMethodManager) replyText2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(replyText2.getWindowToken(),0); 
		
		inputManager =
		(InputMethodManager) replyText3.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(replyText3.getWindowToken(),0); 
		
		inputManager =
		(InputMethodManager) replyText4.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(replyText4.getWindowToken(),0);
		
		//点击返回按钮返回到上级界面
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		RelativeLayout rl_edit_score = (RelativeLayout)findViewById(R.id.rl_edit_score);
		rl_edit_score.setOnClickListener(this);
		
		// Scrolls 20 pixels down from the top once the layout is ready.
		sv_reply.smoothScrollTo(0, 20);
		
		// Focus is moved onto the score label so that none of the EditTexts picks it up and raises
		// the keyboard.
		tv_score.requestFocus();
		tv_score.setFocusable(true);
	    tv_score.setFocusableInTouchMode(true);
	}

	/**
	 * Called from the recorder's finish callback. It stores the path that playVoice1 and
	 * submitReply read, and shows the playback frame and icon. Focus goes to the hidden text box
	 * of the row, which keeps it off the record button.
	 */
	private void showVoice1Layout(String filePath)  
	{
		replyText1.requestFocus();
		voicePath1 = filePath;
		fl_voice_data1.setVisibility(View.VISIBLE);
		iv_voice_data1.setVisibility(View.VISIBLE);
	}
	
	private void showVoice2Layout(String filePath)  
	{
		replyText2.requestFocus();
		voicePath2 = filePath;
		fl_voice_data2.setVisibility(View.VISIBLE);
		iv_voice_data2.setVisibility(View.VISIBLE);
	}
	
	private void showVoice3Layout(String filePath)  
	{
		replyText3.requestFocus();
		voicePath3 = filePath;
		fl_voice_data3.setVisibility(View.VISIBLE);
		iv_voice_data3.setVisibility(View.VISIBLE);
	}
	
	private void showVoice4Layout(String filePath)  
	{
		replyText4.requestFocus();
		voicePath4 = filePath;
		fl_voice_data4.setVisibility(View.VISIBLE);
		iv_voice_data4.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
        case R.id.rl_edit_score:
        	// The score is entered in a fresh numeric EditText placed inside a dialog built by
        	// CreateDialog, so each tap on the score panel creates a new dialog.
        	final EditText et = new EditText(Expert_Reply.this);
        	et.setInputType(InputType.TYPE_CLASS_NUMBER);
        	et.setMinLines(2);
        	et.setHint("请输入学生成绩(100为满分)");
        	final AlertDialog dia = CreateDialog.EditTextDialog(Expert_Reply.this,"评画打分",et, null);
        	dia.show();
        	// The positive button's listener is replaced after show(), because getButton only
        	// returns the button once the dialog is shown. Replacing it keeps the dialog open when
        	// the input is rejected, and it closes only through dia.dismiss() below.
        	dia.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener(){
        		@Override
        		public void onClick(View v) {
        			if(TextUtils.isEmpty(et.getText())){
        				Toast.makeText(Expert_Reply.this, "请输入评画分数", Toast.LENGTH_SHORT).show();
        			}else{
        				// The numeric input type keeps the text to digits. For example, "85"
        				// parses to 85 and is accepted, while "150" fails the 0 to 100 check and
        				// the dialog stays open.
        				int scoreNum = Integer.parseInt(et.getText().toString().trim());
        				if(scoreNum < 0 || scoreNum > 100){
        					Toast.makeText(Expert_Reply.this, "评画分数打分范围:0 ~ 100 分, 请重新输入.", Toast.LENGTH_SHORT).show();
        				}else{
        					// The trimmed text is shown as entered, so "085" is displayed as 085
        					// even though it parsed to 85. submitReply later sends this displayed
        					// text as the score.
        					tv_score.setText(et.getText().toString().trim());
        					//防止软键盘调起
        					tv_score.requestFocus();
        					replyText1.clearFocus();
        					replyText2.clearFocus();
        					replyText3.clearFocus();
        					replyText4.clearFocus();
        					dia.dismiss();
        				}
        			}
        		}
        	});
			break;
			
		case R.id.ib_select1:
			reply1Select();
			break;
		// A click on the first record button only sends a logged-out user to the login page.
		// Recording itself is handled inside AudioRecordButton, and the other three record buttons
		// have no case here.
		case R.id.recordButton1:
			if(!HttpUtil.getInstance().isLogin()){
				startActivity(new Intent(Expert_Reply.this,LoginPage.class));
			}
			break;
		case R.id.iv_voice_data1:
			playVoice1();
			break;
			
		case R.id.ib_select2:
			reply2Select();
			break;
		case R.id.iv_voice_data2:
			playVoice2();
			break;
			
		case R.id.ib_select3:
			reply3Select();
			break;
		case R.id.iv_voice_data3:
			playVoice3();
			break;
			
		case R.id.ib_select4:
			reply4Select();
			break;
		case R.id.iv_voice_data4:
			playVoice4();
			break;
			
		case R.id.bt_expert_give_score:
			submitReply();
			break;
		}
		
	}
	
	/**
	 * Plays the first row's recording, if any, with a frame animation on the overlay view. When no
	 * recording has finished yet, the click does nothing.
	 */
	private void playVoice1()  //画评内容，语音播放
	{
		if (!TextUtils.isEmpty(voicePath1))
		{  
			iv_voice_data1_anim.setVisibility(View.VISIBLE);
			// Setting the background resource again on each play gives a fresh AnimationDrawable,
			// which is then started from its first frame.
			iv_voice_data1_anim.setBackgroundResource(R.drawable.play);
			final AnimationDrawable drawable = (AnimationDrawable) iv_voice_data1_anim.getBackground();
			drawable.start();
			// The completion listener stops the animation and hides the overlay once MediaManager
			// finishes the clip.
			MediaManager.playSound(voicePath1, new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					drawable.stop();
					iv_voice_data1_anim.setVisibility(View.GONE);
				}
			});

		}  
	}
	
	private void playVoice2()  //画评内容，语音播放
	{
		if (!TextUtils.isEmpty(voicePath2))
		{  
			iv_voice_data2_anim.setVisibility(View.VISIBLE);
			iv_voice_data2_anim.setBackgroundResource(R.drawable.play);
			final AnimationDrawable drawable = (AnimationDrawable) iv_voice_data2_anim.getBackground();
			drawable.start();
			MediaManager.playSound(voicePath2, new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					drawable.stop();
					iv_voice_data2_anim.setVisibility(View.GONE);
				}
			});
		}  
	}
	
	private void playVoice3()  //画评内容，语音播放
	{
		if (!TextUtils.isEmpty(voicePath3))
		{  
			iv_voice_data3_anim.setVisibility(View.VISIBLE);
			iv_voice_data3_anim.setBackgroundResource(R.drawable.play);
			final AnimationDrawable drawable = (AnimationDrawable) iv_voice_data3_anim.getBackground();
			drawable.start();
			MediaManager.playSound(voicePath3, new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					drawable.stop();
					iv_voice_data3_anim.setVisibility(View.GONE);
				}
			});
		}  

	}
	
	private void playVoice4()  //画评内容，语音播放
	{
		if (!TextUtils.isEmpty(voicePath4))
		{  
			iv_voice_data4_anim.setVisibility(View.VISIBLE);
			iv_voice_data4_anim.setBackgroundResource(R.drawable.play);
			final AnimationDrawable drawable = (AnimationDrawable) iv_voice_data4_anim.getBackground();
			drawable.start();
			MediaManager.playSound(voicePath4, new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					drawable.stop();
					iv_voice_data4_anim.setVisibility(View.GONE);
				}
			});
		}  
	}
	
	/**
	 * Toggles the first row between typing and recording, but only for a logged-in user; anyone
	 * else is sent to LoginPage with the mode unchanged.
	 */
	private void reply1Select()
	{
		if(!HttpUtil.getInstance().isLogin()){
			startActivity(new Intent(Expert_Reply.this,LoginPage.class));
		}else{
			// In voice mode the row switches back to text: the icon changes to the recorder
			// picture, the text box returns, and the keyboard is shown for it. Otherwise it
			// switches to voice: the icon shows the typing picture, the record button appears, and
			// the keyboard is hidden.
			if (voiceReply1)
			{
				voiceReply1 = false;
				ib_select1.setImageDrawable(getResources().getDrawable(R.drawable.voice_recorder));
				recordButton1.setVisibility(View.GONE);
				replyText1.setVisibility(View.VISIBLE);
				replyText1.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) replyText1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(replyText1, 0);
				
			} else
			{
				voiceReply1 = true;
				ib_select1.setImageDrawable(getResources().getDrawable(R.drawable.type));
				recordButton1.setVisibility(View.VISIBLE);
				replyText1.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) replyText1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(replyText1.getWindowToken(), 0);
			}
		}
	}
	
	private void reply2Select()
	{
	   if(!HttpUtil.getInstance().isLogin()){
		   startActivity(new Intent(Expert_Reply.this,LoginPage.class));
	   }else{
			if (voiceReply2)
			{
				voiceReply2 = false;
				ib_select2.setImageDrawable(getResources().getDrawable(R.drawable.voice_recorder));
				recordButton2.setVisibility(View.GONE);
				replyText2.setVisibility(View.VISIBLE);
				replyText2.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) replyText2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(replyText2, 0);
				
			} else
			{
				voiceReply2 = true;
				ib_select2.setImageDrawable(getResources().getDrawable(R.drawable.type));
				recordButton2.setVisibility(View.VISIBLE);
				replyText2.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) replyText2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(replyText2.getWindowToken(), 0);
			}
		}
		
	}
	
	private void reply3Select()
	{
		if(!HttpUtil.getInstance().isLogin()){
			startActivity(new Intent(Expert_Reply.this,LoginPage.class));
		}else{
			if (voiceReply3)
			{
				voiceReply3 = false;
				ib_select3.setImageDrawable(getResources().getDrawable(R.drawable.voice_recorder));
				recordButton3.setVisibility(View.GONE);
				replyText3.setVisibility(View.VISIBLE);
				replyText3.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) replyText3.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(replyText3, 0);
				
			} else
			{
				voiceReply3 = true;
				ib_select3.setImageDrawable(getResources().getDrawable(R.drawable.type));
				recordButton3.setVisibility(View.VISIBLE);
				replyText3.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) replyText3.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(replyText3.getWindowToken(), 0);
			}
		}
		
	}
	
	private void reply4Select()
	{
		if(!HttpUtil.getInstance().isLogin()){
			startActivity(new Intent(Expert_Reply.this,LoginPage.class));
		}else{
			if (voiceReply4)
			{
				voiceReply4 = false;
				ib_select4.setImageDrawable(getResources().getDrawable(R.drawable.voice_recorder));
				recordButton4.setVisibility(View.GONE);
				replyText4.setVisibility(View.VISIBLE);
				replyText4.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) replyText4.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(replyText4, 0);
				
			} else
			{
				voiceReply4 = true;
				ib_select4.setImageDrawable(getResources().getDrawable(R.drawable.type));
				recordButton4.setVisibility(View.VISIBLE);
				replyText4.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) replyText4.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(replyText4.getWindowToken(), 0);
			}
		}
	}
	
	
	/**
	 * Builds the reply object, checks the four rows in order, and POSTs it. It returns at the
	 * first row that has neither a recording nor at least 6 typed characters; a toast names that
	 * row and nothing is sent.
	 */
	private void submitReply() {

		JSONObject replyObj = new JSONObject();
		replyObj.put("userId", MyPreferences.getUserId(Expert_Reply.this));
		replyObj.put("topicId", topicId);
		// The score is taken from the label as displayed, so if the dialog was never used it
		// carries the label's initial text.
		replyObj.put("score", tv_score.getText().toString());
		// Typed text is read even when the row is in voice mode with the text box hidden; whatever
		// was typed before switching is still sent.
		String reply1Str = replyText1.getText().toString();
		replyObj.put("shapeAdvice", reply1Str);
		String reply2Str = replyText2.getText().toString();
		replyObj.put("colorAdvice", reply2Str);
		String reply3Str = replyText3.getText().toString();
		replyObj.put("toneAdvice", reply3Str);
		String reply4Str = replyText4.getText().toString();
		replyObj.put("modification", reply4Str);
		// Every submission carries the same fixed contents string.
		replyObj.put("contents", "这是专家模板评分");
		
		// A recorded row is read from disk and Base64-encoded into an extra Voice key, and its
		// text length is not checked. For example, a row with text "good" (4 characters) and no
		// recording stops the submission here. The same row with a recording passes, and its text
		// is sent as is.
		if (!TextUtils.isEmpty(voicePath1)) {
			String voiceData1 = Base64.encodeToString(getByteArrayFromFile(voicePath1), Base64.DEFAULT);
			replyObj.put("shapeAdviceVoice",voiceData1);
		}else{
			if(reply1Str.length() < 6){
				String msg = "第一行构图建议内容长度不能小于6个字符";
				Toast.makeText(Expert_Reply.this, msg, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if(!TextUtils.isEmpty(voicePath2)){
			String voiceData2 = Base64.encodeToString(getByteArrayFromFile(voicePath2), Base64.DEFAULT);
			replyObj.put("colorAdviceVoice",voiceData2);
		}else{
			if(reply2Str.length() < 6){
				String msg = "第二行造型建议内容长度不能小于6个字符";
				Toast.makeText(Expert_Reply.this, msg, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if(!TextUtils.isEmpty(voicePath3)){
			String voiceData3 = Base64.encodeToString(getByteArrayFromFile(voicePath3), Base64.DEFAULT);
			replyObj.put("toneAdviceVoice",voiceData3);
		}else{
			if(reply3Str.length() < 6){
				String msg = "第三行色彩建议内容长度不能小于6个字符";
				Toast.makeText(Expert_Reply.this, msg, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if(!TextUtils.isEmpty(voicePath4)){
			String voiceData4 = Base64.encodeToString(getByteArrayFromFile(voicePath4), Base64.DEFAULT);
			replyObj.put("modificationVoice",voiceData4);
		}else{
			if(reply4Str.length() < 6){
				String msg = "第四行修改方案内容长度不能小于6个字符";
				Toast.makeText(Expert_Reply.this, msg, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The whole JSON object travels as one form field, replyStr, in a POST to the submit_reply
		// service path.
		RequestParams params = new RequestParams();
		params.addBodyParameter("replyStr", replyObj.toJSONString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("forumService/submit_reply"), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Expert_Reply.this,msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The screen closes only when the body parses to an object whose success
						// field is true. An empty body or a false result leaves the activity open
						// with no message.
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject jsonObj = JSON.parseObject(responseInfo.result);
							boolean result = jsonObj.getBoolean("success");
							if (result) {
								Toast.makeText(Expert_Reply.this, "专家评画打分成功.", Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					}
				});
	}
	
	/**
	 * Audio playback is paused while the activity is not in the foreground, and resumed in
	 * onResume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		MediaManager.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MediaManager.resume();
	}

	/**
	 * The shared MediaManager player is released when the screen is destroyed, so a clip cannot
	 * keep playing after the activity is gone.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MediaManager.release();
	}
	
	/**
	 * Returning false leaves the event for the button's own handling. The only effect is that the
	 * parent stops intercepting touches for the rest of the gesture, so scrolling cannot cancel a
	 * recording in progress.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		view.getParent().requestDisallowInterceptTouchEvent(true);  
		return false;
	}
	
	/**
	 * 从文件中读取byte[]
	 * 
	 * @param fileName
	 */
	public static byte[] getByteArrayFromFile(String fileName) {
		// Returns null when the path is not an existing, readable regular file, or when reading
		// throws. Otherwise it returns the whole content.
		byte[] btFile1 = null;
		try {
			File file = new File(fileName);
			if (file.exists() && file.isFile() && file.canRead()) {
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The file is copied in 1024-byte chunks until read returns no more data; for
				// example, a 2500-byte file is read as 1024, 1024 and then 452 bytes.
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) > 0) {
					baos.write(buffer, 0, count);
				}
				btFile1 = baos.toByteArray();
				fis.close();
				baos.flush();
				baos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return btFile1;
	}
	
}
