/*
 * Custom title bar view that inflates its own layout and shows a title. Its back icon and back
 * text both send a back press to the hosting Activity. Callers chain the setters to set the title
 * and to show or hide the min and close icons. No click handling is attached to those two icons
 * here.
 */
package com.mpaas.android.dev.helper.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mpaas.android.dev.helper.api.R;

public class DevTitleBar extends RelativeLayout {

    ImageView back;
    private ImageView close;
    private TextView tv_title;
    private ImageView min;
    private TextView tv_back;

    public DevTitleBar(Context context) {
        super(context);
        init(context);
    }

    public DevTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DevTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing true for attachToRoot adds the layout's children directly into this
        // RelativeLayout, so the findViewById calls below can find them. Every constructor runs
        // this method.
        LayoutInflater.from(context).inflate(R.layout.mdh_api_title_bar, this, true);
        back = findViewById(R.id.back);
        tv_back = findViewById(R.id.tv_back);
        min = findViewById(R.id.min);
        close = findViewById(R.id.close);
        tv_title = findViewById(R.id.tv_title);
        setBackgroundColor(getResources().getColor(R.color.mdh_ffffff));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack(v);
            }
        });

        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack(v);
            }
        });
    }

    /**
     * Acts only when the view's context is itself an Activity. A view built from another Context,
     * such as a wrapper around an Activity, ignores the click.
     */
    private void onClickBack(View v) {
        Context ctx = this.getContext();
        if (ctx != null) {
            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                activity.onBackPressed();
            }
        }
    }

    public DevTitleBar setTitleText(CharSequence title) {
        tv_title.setText(title);
        return this;
    }

    /**
     * visibility takes View constants such as View.VISIBLE or View.GONE. Returns this so calls can
     * be chained.
     */
    public DevTitleBar setCloseVisibility(int visibility) {
        close.setVisibility(visibility);
        return this;
    }

    public DevTitleBar setMinVisibility(int visibility) {
        min.setVisibility(visibility);
        return this;
    }
}
