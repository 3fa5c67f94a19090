/*
 * Shows one of three fragments in the content frame, starting with the unpay fragment, and lets
 * the user switch between them from a popup menu that drops below a title-bar view. The pay and my
 * entries first check HttpUtil's login state and open LoginPage instead when no user is logged in.
 * Every fragment placed gets a tag that is also stored in curFragmentTag, and onActivityResult
 * uses that tag to find the fragment that receives results. Analytics sessions are reported
 * through MobclickAgent in onResume and onPause.
 */
package com.jalsalio.pinghua.forum.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.fragment.Forum_Main_Teacher_My;
import com.jalsalio.pinghua.forum.fragment.Forum_Main_Teacher_Pay;
import com.jalsalio.pinghua.forum.fragment.Forum_Main_Teacher_UnPay;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.umeng.analytics.MobclickAgent;

public class Forum_Main_Teacher extends Activity {

    private FragmentManager fm;
    /**
     * Holds the transaction for the latest switch; each switch begins a fresh one from fm because
     * a committed transaction cannot be committed again.
     */
    private FragmentTransaction ft;
    private FrameLayout content;
    // 当前显示的框的标记
    private String curFragmentTag = "";
    LinearLayout rl;
    /**
     * Popup size in pixels, recomputed from dp values each time the popup is built.
     */
    int popupwindowWidth;
    int popupwindowHeight;
    /**
     * The popup last built; the title click checks it to decide whether to close it or build a new
     * one.
     */
    private PopupWindow popupwindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_main_teacher);

        // Turns off the analytics library's automatic per-activity duration tracking; onResume and
        // onPause below still report to it.
        MobclickAgent.openActivityDurationTrack(false);

        // Inside the rl_title bar, ll_title is hidden and mytitle3 is shown, and mytitle3 becomes
        // the button that opens the menu.
        RelativeLayout ll_title = (RelativeLayout) findViewById(R.id.rl_title).findViewById(R.id.ll_title);
        ll_title.setVisibility(View.GONE);

        TextView tv_title3 = (TextView) findViewById(R.id.rl_title)
                .findViewById(R.id.tv_title3);
        tv_title3.setText("评画");
        rl = (LinearLayout) findViewById(R.id.rl_title).findViewById(
                R.id.mytitle3);
        rl.setVisibility(View.VISIBLE);

        content = (FrameLayout) findViewById(R.id.content);
        fm = getFragmentManager();
        ft = fm.beginTransaction();
        curFragmentTag = "unpay";
        Forum_Main_Teacher_UnPay unpay = new Forum_Main_Teacher_UnPay();
        ft.replace(R.id.content, unpay, curFragmentTag);
        // Each later switch is added to the back stack, so Back steps through earlier fragments
        // before it leaves the activity; this first one is not, so Back on it leaves.
        ft.commit();

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title acts as a toggle: a tap while the popup is open only closes it, and a
                // tap while it is closed inflates and shows a new popup.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    return;
                } else {
                    View popuwindowView = getLayoutInflater().inflate(
                            R.layout.popuwindow_pinghua, null, false);
                    // Worked example: on a density of 2.0, 100 dp gives 200 px wide and 160 dp
                    // gives 320 px high.
                    popupwindowWidth = dip2px(100);
                    popupwindowHeight = dip2px(160);
                    popupwindow = new PopupWindow(popuwindowView,
                            popupwindowWidth, popupwindowHeight);
                    popupwindow.setAnimationStyle(R.style.PopupAnimation1);
                    popupwindow.setTouchable(true);
                    popupwindow.setFocusable(true);

                    popupwindow.setBackgroundDrawable(getResources()
                            .getDrawable(R.color.black)); // set like, when
                    // touch outside dismiss
                    popupwindow.setOutsideTouchable(true);
                    // An ACTION_OUTSIDE touch closes the popup and is consumed; any other event
                    // returns false so it still reaches the popup's content.
                    popupwindow.setTouchInterceptor(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (v.getId()) {
                                case R.id.mytitle3:
                                    Log.d("tag", "mytitle3");
                                    break;
                            }
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                popupwindow.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                    // The x offset centres the popup under the anchor: a 200 px popup under a 120
                    // px anchor gets -(200 - 120) / 2 = -40, shifting it 40 px left.
                    popupwindow.showAsDropDown(v,
                            -(popupwindowWidth - v.getWidth()) / 2, dip2px(0));
                    // A touch that reaches the popup's root view closes the popup, and returning
                    // false leaves the event unconsumed.
                    popuwindowView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (popupwindow != null && popupwindow.isShowing()) {
                                popupwindow.dismiss();
                            }
                            return false;
                        }
                    });


                    TextView tv_free_pinghua = (TextView) popuwindowView
                            .findViewById(R.id.tv_free_pinghua);
                    // The free entry needs no login and puts an unpay fragment back in place,
                    // pushed on the back stack.
                    tv_free_pinghua.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupwindow != null && popupwindow.isShowing()) {
                                popupwindow.dismiss();
                            }
                            ft = fm.beginTransaction();
                            Forum_Main_Teacher_UnPay unpay = new Forum_Main_Teacher_UnPay();
                            curFragmentTag = "unpay";
                            ft.replace(R.id.content, unpay, curFragmentTag);
                            ft.addToBackStack("unpay");
                            ft.commit();
                        }
                    });

                    TextView tv_pay_pinghua = (TextView) popuwindowView
                            .findViewById(R.id.tv_pay_pinghua);
                    tv_pay_pinghua.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupwindow != null && popupwindow.isShowing()) {
                                popupwindow.dismiss();
                            }
                            // Without a login, the login page opens, and both the fragment and
                            // curFragmentTag stay as they were.
                            if (!HttpUtil.getInstance().isLogin()) {
                                startActivity(new Intent(Forum_Main_Teacher.this,
                                        LoginPage.class));
                            } else {
                                ft = fm.beginTransaction();
                                Forum_Main_Teacher_Pay pay = new Forum_Main_Teacher_Pay();
                                curFragmentTag = "pay";
                                ft.replace(R.id.content, pay, curFragmentTag);
                                ft.addToBackStack("pay");
                                ft.commit();
                            }
                        }
                    });

                    TextView tv_my_pinghua = (TextView) popuwindowView
                            .findViewById(R.id.tv_my_pinghua);
                    tv_my_pinghua.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupwindow != null && popupwindow.isShowing()) {
                                popupwindow.dismiss();
                            }
                            if (!HttpUtil.getInstance().isLogin()) {
                                startActivity(new Intent(Forum_Main_Teacher.this,
                                        LoginPage.class));
                            } else {
                                ft = fm.beginTransaction();
                                Forum_Main_Teacher_My my = new Forum_Main_Teacher_My();
                                curFragmentTag = "my";
                                ft.replace(R.id.content, my, curFragmentTag);
                                ft.addToBackStack("my");
                                ft.commit();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the fragment by the tag stored at the last switch and passes it the same request
        // code, result code and data.
        Fragment f = fm.findFragmentByTag(curFragmentTag);

        f.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPause so the analytics library can measure each visible session of this
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * Converts dp to px with the display density and rounds to the nearest pixel by adding 0.5
     * before truncating, e.g. 100 dp at density 1.33 gives 133.0 + 0.5, which truncates to 133.
     */
    private int dip2px(float dpValue) {
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
        return (int) (px + 0.5f);
    }
}
