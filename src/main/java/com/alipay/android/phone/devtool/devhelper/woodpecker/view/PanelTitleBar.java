/*
 * Inflates the panel title bar layout into this RelativeLayout, caches its child views and exposes
 * getters and click-listener setters for the minimize, close and back controls. Each constructor
 * runs init, so every cached field is bound before any setter is called. setLogoImg switches the
 * left side between a logo image and a back arrow with text. The close button is forced visible at
 * startup, whatever the layout declares.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;

public class PanelTitleBar extends RelativeLayout {
    private ImageView logoImg;
    private TextView titleTv;
    private ImageView minView;
    private ImageView closeView;
    private ImageView backView;
    private TextView tv_back;

    private View separator;

    public PanelTitleBar(Context context) {
        super(context);
        init();
    }

    public PanelTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanelTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can find them; this must run before those lookups.
        LayoutInflater.from(getContext()).inflate(R.layout.mdh_view_panel_titlebar, this, true);
        logoImg      = (ImageView) findViewById(R.id.logo);
        titleTv      = (TextView) findViewById(R.id.tv_title);

        minView      = (ImageView) findViewById(R.id.min);
        //默认显示关闭,作为悬浮窗的退出
        closeView    = (ImageView) findViewById(R.id.close);
        backView     = (ImageView) findViewById(R.id.back);

        tv_back = (TextView) findViewById(R.id.tv_back);
        separator = findViewById(R.id.separator);
        // The separator colour is set in code from the color resource, overriding any background
        // the layout gives it.
        separator.setBackgroundColor(getResources().getColor(R.color.separator));
        
        //默认显示shutdown
        closeView.setVisibility(View.VISIBLE);
    }
    
    public ImageView getLogoImg() {
        return logoImg;
    }
    /**
     * The two branches are exclusive: a null drawable hides the logo and shows the back arrow with
     * its text, and a non-null one shows the logo and hides both back views. Until the first call,
     * these views keep the visibility the layout declares.
     */
    public void setLogoImg(Drawable d) {
        if (d == null) {
            // 没有logo时显示返回按钮
            logoImg.setVisibility(GONE);
            tv_back.setVisibility(VISIBLE);
            backView.setVisibility(VISIBLE);
        } else {
            logoImg.setImageDrawable(d);
            logoImg.setVisibility(VISIBLE);
            tv_back.setVisibility(GONE);
            backView.setVisibility(GONE);
        }
    }

    public TextView getTitleTv() {
        return titleTv;
    }
    public void setTitleText(String title) {
        titleTv.setText(title);
    }

    public View getMinView() {
        return minView;
    }
    public void setMinClickListener(OnClickListener l){
        minView.setOnClickListener(l);
    }

    public ImageView getCloseView() {
        return closeView;
    }
    public void setCloseClickListener(OnClickListener l){
        closeView.setOnClickListener(l);
    }

    public View getBackView() {
        return backView;
    }
    /**
     * Only the back arrow gets this listener; tv_back, shown alongside it, gets no listener from
     * this class.
     */
    public void setBackClickListener(OnClickListener l){
        backView.setOnClickListener(l);
    }
}
