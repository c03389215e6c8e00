/*
 * Shows a small badge that is either a "NEW" text label or a red dot, chosen by the type passed to
 * setTypeAndMsgCount. The message count only decides visibility and is never displayed: a count of
 * zero or less hides the badge, as does any type other than TYPE_NEW or TYPE_POINT. Each call
 * toggles the two children so only one is visible, and backgrounds are loaded through
 * WoodpeckerUtil.getBundleDrawable.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

public class NewIndicator extends FrameLayout {
    private ImageView mRedPoint;
    private TextView mMsgContent;

    /**
     * TYPE_NONE, like any unknown value, ends up hiding the badge.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_NEW   = 1;
    public static final int TYPE_POINT = 2;

    public NewIndicator(Context context) {
        this(context, null);
    }

    public NewIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_new_indicator, this);
        mRedPoint = (ImageView) findViewById(R.id.red_point);
        mMsgContent = (TextView) findViewById(R.id.msg_content);
    }

    public void setTypeAndMsgCount(int type, int msgCount) {
        // A count of zero or less hides the badge whatever the type.
        if (msgCount <= 0) {
            setVisibility(GONE);
        } else {
            // The type is shown by toggling the two children; a positive count shows the indicator
            // again after an earlier call hid it.
            setVisibility(VISIBLE);
            if (type == TYPE_NEW) {
                mRedPoint.setVisibility(GONE);
                mMsgContent.setVisibility(VISIBLE);
                mMsgContent.setText("NEW");
                mMsgContent.setBackgroundDrawable(WoodpeckerUtil.getBundleDrawable(R.drawable.new_indicator_bkg));
            } else if (type == TYPE_POINT) {
                mMsgContent.setVisibility(GONE);
                mRedPoint.setVisibility(VISIBLE);
                mRedPoint.setBackgroundDrawable(WoodpeckerUtil.getBundleDrawable(R.drawable.clickarea_circle_bg));
            } else {
                setVisibility(GONE);
            }
        }
    }
}
