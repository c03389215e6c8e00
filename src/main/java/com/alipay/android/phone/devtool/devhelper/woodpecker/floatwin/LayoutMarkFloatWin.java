/*
 * Floating window that marks one view of the current activity, in one of two modes chosen by a
 * switch. In manual mode (switch checked), a full-size touch layer turns each tap into a hit test
 * over the activity's content tree. The deepest visible view under the finger goes to
 * updateMarkView, which outlines it through LayoutMarkView and shows its class, text color, text
 * size and resource id in a tip. In auto mode the tip is hidden and the content root itself is
 * marked. A ViewChangeObserver registered on that root re-marks it whenever it fires. The switch,
 * onAttach and onDetach keep the observer's registration and the mark in step with the attached
 * activity.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.ClickGestureHandler;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.ViewChangeObserver;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.LayoutMarkView;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.MaskTouchFrameLayout;

public class LayoutMarkFloatWin extends FloatWinBase {

    private LayoutMarkView layoutMarkView;
    private ViewGroup wrapBoxView;

    private TextView   markTipView;
    private ImageView closeView;
    private Switch     switchBtn;
    private ClickGestureHandler gestureHandler;
    private ViewChangeObserver viewChangeObserver;

    @Override
    protected void onCreate() {
        // Scratch buffers shared by every hit test; hitTestView fills them and reads them in the
        // same call, so no result is kept between calls.
        hitRect = new Rect();
        location = new int[2];

        // Runs only in manual mode. The raw tap coordinates are searched against the current
        // activity's content views, and a tap that hits nothing leaves the previous mark in place.
        gestureHandler = new ClickGestureHandler(new ClickGestureHandler.Callback() {

            @Override
            public void onClick(View v, MotionEvent e) {
                if (getActivity() != null) {
                    final int x = (int) e.getRawX();
                    final int y = (int) e.getRawY();

                    final ViewGroup rootView = WoodpeckerUtil.getContentViewGroup(getActivity());

                    View closestView = findClosestView(rootView, x, y);
                    if (closestView != null) {
                        updateMarkView(closestView);
                    }
                }
            }

            @Override
            public void onLongClick(View v, MotionEvent e) {

            }
        });
        // When fired in auto mode, this redraws the mark on the content root of whichever activity
        // is current at that moment.
        viewChangeObserver = new ViewChangeObserver();
        viewChangeObserver.setCallback(new Runnable() {
            @Override
            public void run() {
                showMarkOnActivity(getActivity());
            }
        });
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(WoodpeckerUtil.getApplicationContext())
                .inflate(R.layout.floatwin_layout_mark, null, false);

        layoutMarkView = new LayoutMarkView(WoodpeckerUtil.getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutMarkView.setBackgroundColor(Color.TRANSPARENT);
        v.addView(layoutMarkView, lp);

        wrapBoxView = new MaskTouchFrameLayout(WoodpeckerUtil.getApplicationContext());
        ViewGroup.LayoutParams wlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the touch layer first in child order, below the inflated children and the
        // mark view.
        v.addView(wrapBoxView, 0, wlp);

        wrapBoxView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In auto mode this returns false and leaves the touch unconsumed; in manual mode
                // the gesture handler decides, and its click callback does the marking.
                return isManualMark() && gestureHandler.onTouch(v, event);
            }
        });

        return v;
    }

    @Override
    protected void onContentViewCreated() {
        final View titleBar = findViewById(R.id.title_bar);
        titleBar.setBackground(WoodpeckerUtil.getBundleDrawable(R.drawable.floatwin_title_bg));

        markTipView = (TextView) findViewById(R.id.mark_tip);

        switchBtn = (Switch) findViewById(R.id.switch_btn);
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    autoMark();
                } else {
                    manualMark();
                }
            }
        });
        // Starts in manual mode. The listener is already set, so manualMark runs if this call
        // changes the state; if the layout already has the switch checked, nothing fires.
        switchBtn.setChecked(true);

        closeView = (ImageView) findViewById(R.id.close);
        closeView.setImageDrawable(WoodpeckerUtil.getBundleDrawable(R.drawable.close_white_48));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected String getHostTag() {
        return "wp_layout_mark_float_win";
    }

    @Override
    protected void onAttach(Activity context) {
        if (layoutMarkView != null) {
            // Only auto mode needs the observer, because manual mode waits for a tap. The null
            // check skips this step until the content view exists.
            if (!isManualMark()) {
                viewChangeObserver.register(WoodpeckerUtil.getContentViewGroup(getActivity()));
                showMarkOnActivity(getActivity());
            }
        }
    }

    @Override
    protected void onDetach(Activity context) {
        if (layoutMarkView != null) {
            ViewGroup vg = WoodpeckerUtil.getContentViewGroup(context);
            // Unregisters from the leaving activity even when it is not the current one. The mark
            // is cleared only when that activity is still the one returned by getActivity().
            viewChangeObserver.unregister(vg);
            if (getActivity() == context) {
                updateMarkView(null);
            }
        }
    }


    /**
     * Manual mode stops the observer and clears the mark until the next tap.
     */
    private void manualMark() {
        if (getActivity() != null) {
            viewChangeObserver.unregister(WoodpeckerUtil.getContentViewGroup(getActivity()));
        }
        updateMarkView(null);
    }

    /**
     * Auto mode marks the current content root at once and keeps it updated through the observer;
     * with no activity, the mark is cleared instead.
     */
    private void autoMark() {
        if (getActivity() != null) {
            viewChangeObserver.register(WoodpeckerUtil.getContentViewGroup(getActivity()));
            showMarkOnActivity(getActivity());
        } else {
            updateMarkView(null);
        }
    }

    private boolean isManualMark() {
        // Before the content view exists the switch is null, which counts as auto mode.
        return switchBtn != null && switchBtn.isChecked();
    }

    private void showMarkOnActivity(Activity context) {
        if (context != null) {
            ViewGroup vg = WoodpeckerUtil.getContentViewGroup(context);
            updateMarkView(vg);
        }
    }

    private void updateMarkView(View target) {
        if (target == null) {
            markTipView.setVisibility(View.GONE);
        } else {
            // A null target hides the tip. Otherwise the tip shows only in manual mode, while the
            // mark view always receives the target.
            markTipView.setVisibility(isManualMark() ? View.VISIBLE : View.GONE);

            String resId = WoodpeckerUtil.getResourceStringById(target.getContext(), target.getId());
            String markTip = target.getClass().getSimpleName();
            if (target instanceof TextView) {
                TextView tv = (TextView) target;
                // Example: a TextView with default color 0xff333333, size 42.0 px and an id lookup
                // that returns "title" gives "TextView,颜色: 0xff333333,字体: 42.0,id:title". Other
                // views get only the class name and the id.
                markTip += ",颜色: 0x"+ Integer.toHexString(tv.getTextColors().getDefaultColor())
                        +",字体: "+tv.getTextSize();
            }

            if (!TextUtils.isEmpty(resId)) {
                markTip += ",id:" + resId;
            }
            markTipView.setText(markTip);
        }
        layoutMarkView.updateTargetView(target);
    }

    /**
     * 找到恰好(最深一层)被点击的View
     *
     * @param v                  需要搜寻的ViewGroup
     * @param locatedX           被点击的X坐标
     * @param locatedY           被点击的Y坐标
     */
    private View findClosestView(View v, final int locatedX, final int locatedY) {
        if(v instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            // Children are tried from last to first, so those drawn on top are tested first, and
            // the first subtree that contains a hit wins.
            for (int i = count -1; i >= 0; i--) {
                View child = vg.getChildAt(i);
                View closest = findClosestView(child,locatedX,locatedY);
                if(closest != null){
                    return closest;
                }
            }
        }
        // Reached when no child hit, so a group is returned only if none of its children contains
        // the point. Example: a tap inside a LinearLayout but outside its two buttons returns the
        // LinearLayout.
        return hitTestView(v,locatedX,locatedY) ? v : null;
    }

    private boolean hitTestView(final View v, final int locatedX, final int locatedY) {
        if(v.isShown()){
            v.getLocationInWindow(location);
            v.getHitRect(hitRect);
            // Rebuilds the rect at the view's window position with its own width and height.
            // Example: location (100, 200) and size 50x30 give [100,200,150,230], which contains
            // (120, 210). A view that is not shown never matches.
            hitRect.set(location[0],location[1],location[0]+hitRect.width(),location[1]+hitRect.height());
            return hitRect.contains(locatedX,locatedY);
        }
        return false;
    }

    private int[] location;
    private Rect  hitRect;
}
