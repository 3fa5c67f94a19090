/*
 * Shows a waiting screen with a random background picked from three images, and passes the room id
 * from the launching intent to the private-message view.
 */
package com.jalsalio.pinghua.live.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.live.myview.IMMessageView;

/**
 * 在等待主播的时候，应该显示一些图文信息
 */
public class WaitAnchor extends FragmentActivity {
    /**
     * The random index below assumes exactly three entries.
     */
    private Integer[] Images = {R.drawable.guide3_3_02,
            R.drawable.guide3_3_03, R.drawable.guide3_3_04};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the views are looked up.
        setContentView(R.layout.home_activity);
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
        // Math.random() is in [0,1), so times 3 truncates to 0–2; for example, 0.7 gives 2.1,
        // which becomes 2.
        rl.setBackgroundResource(Images[(int) (0 + Math.random() * 3)]);

        //私信
        IMMessageView imView = (IMMessageView) findViewById(R.id.IMMessage_view);
        // 房间号设置
        imView.setData(getIntent().getStringExtra("roomid"));

    }
}
