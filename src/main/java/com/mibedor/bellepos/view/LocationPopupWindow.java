/*
 * Shows a message bubble in a wrap-content popup placed centred just above a given anchor view,
 * and can dismiss it by itself after three seconds. The constructor inflates the layout, sets the
 * text and measures the content once. It stores popupWidth and popupHeight, which both showPop
 * overloads use to compute the position.
 */
package com.mibedor.bellepos.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;

public class LocationPopupWindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private View contentView;

    int popupWidth, popupHeight;

    public LocationPopupWindow(Context context, String message) {
        this.mContext = context;
        // 获取自定义布局文件的视图
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.location_pop_win, null);
        TextView msgView = (TextView)contentView.findViewById(R.id.msgTv);
        msgView.setText(message);
        // 创建PopupWindow实例,宽高自适应
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        //获取popup宽高
        contentView.measure(0, 0);
        // After measure(0, 0), where a zero spec means unspecified, the measured size is the
        // content's natural size for this message.
        popupWidth = contentView.getMeasuredWidth();
        popupHeight = contentView.getMeasuredHeight();

        // 设置pop可点击，为false点击事件无效，默认为true
        mPopupWindow.setTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's normal handling.
                return false;
            }
        });
        mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(
                R.color.transparent));
    }

    public void showPop(View v){
        if (mPopupWindow != null) {
            int[] viewLocation = new int[2];
            v.getLocationOnScreen(viewLocation);
            // x centres the popup on the anchor and y puts its bottom at the anchor's top; an
            // anchor at (100, 500) that is 200 wide, with an 80 by 40 popup, gives x = 100 + 100 -
            // 40 = 160 and y = 460.
            mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                    viewLocation[0] + (v.getWidth() / 2) - popupWidth / 2, viewLocation[1] - popupHeight);
        }
    }

    public void showPop(View v, boolean isAutoDismiss) {
        if (mPopupWindow != null) {
            int[] viewLocation = new int[2];
            v.getLocationOnScreen(viewLocation);
            mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                    viewLocation[0] + (v.getWidth() / 2) - popupWidth / 2, viewLocation[1] - popupHeight);
            // When isAutoDismiss is set, the shared timer dismisses the popup after 3000 ms.
            if (isAutoDismiss) {
                timer.start();
            }
        }
    }

    /**
     * Created with each instance, it counts 3000 ms in 10 ms ticks that do nothing; onFinish
     * dismisses only if the popup is still showing, so a manual dismissal before then leaves
     * nothing for it to do.
     */
    CountDownTimer timer = new CountDownTimer(3000, 10) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    };
}
