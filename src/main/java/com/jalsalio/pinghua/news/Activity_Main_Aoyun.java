/*
 * Hosts two ranking lists, praise and consume, which a radio group swaps into the content
 * container, with the praise ranking shown first. Each swap begins its own FragmentTransaction on
 * the activity's FragmentManager, replaces the container's content with a new fragment instance
 * and commits. The title bar shows the title extra, or a fixed label if that extra is empty or
 * missing. Its back button closes the screen.
 */
package com.jalsalio.pinghua.news;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsalio.pinghua.R;

public class Activity_Main_Aoyun extends Activity {


    private LinearLayout ll_rank_title;
    private RadioGroup rg;
    private FragmentManager fm;
    private FragmentTransaction ft;

    private String id;
    private String title;
    public Boolean hasSend = true;
    Button bt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_aoyun);
        rg = (RadioGroup) findViewById(R.id.rg);
        fm = getFragmentManager();
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A committed transaction cannot be reused, so every check change starts a new
                // one. An id matching neither case commits an empty transaction and leaves the
                // current fragment in place.
                ft = fm.beginTransaction();  //采用事物机制
                switch (checkedId) {
                    case R.id.radio0:   //单选按钮0
                        Aoyun_Praise_Ranking_Fragment praise = new Aoyun_Praise_Ranking_Fragment();
                        ft.replace(R.id.content, praise);
                        break;
                    case R.id.radio1:   //单选按钮1
                        Aoyun_Consume_Ranking_Fragment unpay = new Aoyun_Consume_Ranking_Fragment();
                        ft.replace(R.id.content, unpay);
                        break;


                }
                ft.commit();
            }
        });

        // Setting the listener does not fire it, so the praise ranking is placed in the container
        // here directly.
        ft = fm.beginTransaction();
        Aoyun_Praise_Ranking_Fragment praise = new Aoyun_Praise_Ranking_Fragment();
        ft.replace(R.id.content, praise);
        ft.commit();


        TextView tv_title = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
        title = getIntent().getStringExtra("title");
        tv_title.setText(TextUtils.isEmpty(title) ? "评画" : title);
        ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
        ib_back.setVisibility(View.VISIBLE);
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }



}
