/*
 * Builds the bottom share menu as a full-width popup: it inflates alert_dialog, routes taps on the
 * six share rows to the caller's listener and dismisses itself on cancel. The popup uses a
 * semi-transparent backdrop and consumes every touch on its content view.
 */
package com.solritro.chevrolet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class SelectPicPopupWindow extends PopupWindow {

    private Button btn_cancel;
    private RelativeLayout btn_sms, btn_mail, btn_friends, btn_weixin,btn_qq,btn_sina;
    private View mMenuView;

    /**
     * The caller's listener is shared by all six rows, so it must tell them apart by view id.
     * Inflating with a null root drops the layout's root LayoutParams, which is why width and
     * height are set explicitly further down.
     */
    @SuppressLint("InflateParams")
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog, null);
        // The casts need the layout to declare these ids as RelativeLayout and btn_cancel as
        // Button; another widget type fails here with ClassCastException.
        btn_sms = (RelativeLayout) mMenuView.findViewById(R.id.btn_sms);
        btn_mail=(RelativeLayout) mMenuView.findViewById(R.id.btn_mail);
        btn_qq=(RelativeLayout) mMenuView.findViewById(R.id.btn_qq);
        btn_weixin=(RelativeLayout) mMenuView.findViewById(R.id.btn_weixin);
        btn_friends = (RelativeLayout) mMenuView.findViewById(R.id.btn_friends);
        btn_sina=(RelativeLayout) mMenuView.findViewById(R.id.btn_sina);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置按钮监听
        btn_sms.setOnClickListener(itemsOnClick);
        btn_mail.setOnClickListener(itemsOnClick);
        btn_qq.setOnClickListener(itemsOnClick);
        btn_weixin.setOnClickListener(itemsOnClick);
        btn_friends.setOnClickListener(itemsOnClick);
        btn_sina.setOnClickListener(itemsOnClick);
        //设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        //设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听，消费所有触屏事件
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
        	
            public boolean onTouch(View v, MotionEvent event) {
                		
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                @SuppressWarnings("unused")
				int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                	}
                // Returning true consumes every touch on the content view, so that view's own
                // touch handling never sees these events.
                return true;
            }

		
        });

    }
}
