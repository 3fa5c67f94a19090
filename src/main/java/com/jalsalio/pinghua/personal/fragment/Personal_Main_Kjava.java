/*
 * Shows the middle section of the personal page as five image buttons, each opening another screen
 * through goActivity. The earnings button depends on the stored user type: "STUDENT" opens
 * Personal_Integral, "EXPERT" opens Personal_Income, and any other or empty type does nothing. The
 * root view consumes every touch it receives.
 */
package com.jalsalio.pinghua.personal.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Goods_Order_List;
import com.jalsalio.pinghua.live.activity.ActivityRoomsList;
import com.jalsalio.pinghua.personal.activity.Personal_Income;
import com.jalsalio.pinghua.personal.activity.Personal_Integral;
import com.jalsalio.pinghua.personal.activity.Personal_Share;
import com.jalsalio.pinghua.personal.activity.Personal_Top;
import com.jalsalio.pinghua.util.MyPreferences;

/**
 * 个人主页中段的fragment
 */
// 个人中心——我的——中段
public class Personal_Main_Kjava extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private final static Integer GO_PERSONAL_MAIN = 1;
    ImageButton imgbtn_kjava_share, imgbtn_kjava_comment_income, imgbtn_kjava_top, imgbtn_kjava_live, imgbtn_kjava_goods_order;

    /**
     * Set by the constructor or, if still null when the view is created, by the host activity.
     * goActivity starts every screen from it.
     */
    Context mContext;

    public Personal_Main_Kjava() {
    }

    @SuppressLint("ValidFragment")
    public Personal_Main_Kjava(Context context) {
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A fragment recreated by the system through the no-argument constructor has no context
        // yet, so the host activity is used.
        if (mContext == null) {
            mContext = getActivity();
        }
        View contentView = inflater.inflate(R.layout.personal_kjava, null);
        imgbtn_kjava_share = (ImageButton) contentView.findViewById(R.id.imgbtn_kjava_share);
        imgbtn_kjava_comment_income = (ImageButton) contentView.findViewById(R.id.imgbtn_kjava_comment_income);
        imgbtn_kjava_top = (ImageButton) contentView.findViewById(R.id.imgbtn_kjava_top);
        imgbtn_kjava_live = (ImageButton) contentView.findViewById(R.id.imgbtn_kjava_live);
        // This button's view id is imgbtn_kjava_goods_order_list, which is also the id matched in
        // onClick.
        imgbtn_kjava_goods_order = (ImageButton) contentView.findViewById(R.id.imgbtn_kjava_goods_order_list);
        imgbtn_kjava_share.setOnClickListener(this);
        imgbtn_kjava_comment_income.setOnClickListener(this);
        imgbtn_kjava_top.setOnClickListener(this);
        imgbtn_kjava_live.setOnClickListener(this);
        imgbtn_kjava_goods_order.setOnClickListener(this);

        contentView.setOnTouchListener(this);//设置触屏监听
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_kjava_share:
                goActivity(Personal_Share.class);
                break;
            case R.id.imgbtn_kjava_comment_income:
                String userType = MyPreferences.getUserType(mContext);
                // The type is matched case-sensitively against "STUDENT" and "EXPERT". The isEmpty
                // checks keep a null type from reaching equals.
                if (!TextUtils.isEmpty(userType) && userType.equals("STUDENT")) {
                    goActivity(Personal_Integral.class);
                } else if (!TextUtils.isEmpty(userType) && userType.equals("EXPERT")) {
                    goActivity(Personal_Income.class);
                }
                break;
            case R.id.imgbtn_kjava_top:
                goActivity(Personal_Top.class);
                break;
            case R.id.imgbtn_kjava_live:
                goActivity(ActivityRoomsList.class);
                break;
            case R.id.imgbtn_kjava_goods_order_list:
                goActivity(Goods_Order_List.class);
                break;
        }
    }

    /**
     * Returning true marks each touch on the root as consumed, so it is not passed on to views
     * behind this section. Touches on the buttons are still dispatched to them first.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;//这里必须返回true，否则无效
    }

    /**
     * Starts cls from mContext with no extras.
     */
    public void goActivity(Class<?> cls) {
        mContext.startActivity(new Intent(mContext, cls));
    }

}
