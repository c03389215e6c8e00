/*
 * Floating window that shows the tracking XPath of a tapped clickable view. While the intercept
 * switch is on, a full-size touch layer passes taps to a ClickGestureHandler. Each click is
 * matched against the activity's content tree to find the deepest visible view under the point
 * that either has a click listener or sits in an AdapterView with an item listener; both are
 * checked through reflection. updateMarkView then outlines that view with XpathMarkView and shows
 * its XPath from TrackIntegrator, with the last path segment colored. Turning the switch off
 * clears the mark, as do attaching and detaching the current activity.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.app.Activity;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.ClickGestureHandler;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.MaskTouchFrameLayout;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.XpathMarkView;
import com.alipay.mobile.monitor.track.TrackIntegrator;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.reflect.Field;

/**
 * Desc: 泰坦小助手XPath标注页面
 *
 */
public class XPathMarkFloatWin extends FloatWinBase {

    private static final String XPATH_INFO_TAG = "xpath_mark_float_win";

    private XpathMarkView mXPathMarkView;
    private boolean isClickInterceptOn;
    private ClickGestureHandler mClickGestureHandler;
    private TextView markTipView;
    private Rect hitRect;
    /**
     * Scratch buffers for hitTestView, refilled on every test.
     */
    private int[] location;

    /**
     * class: XPathMarkFloatWin
     * function: 初始化变量
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        location = new int[2];
        hitRect = new Rect();
        isClickInterceptOn = true;

        //--拦截点击事件
        mClickGestureHandler = new ClickGestureHandler(new ClickGestureHandler.Callback() {

            @Override
            public void onClick(View v, MotionEvent e) {
                // A tap that hits no clickable view leaves the current mark unchanged.
                if (getActivity() != null) {
                    final int x = (int) e.getRawX();
                    final int y = (int) e.getRawY();
                    //--得到COntentView
                    final ViewGroup rootView = WoodpeckerUtil.getContentViewGroup(getActivity());
                    //--Get出对应xy坐标下的最底层View
                    View closestView = findClosestViewWithClickListener(rootView, x, y);
                    if (closestView != null) {
                        //--跟新Xpath视图
                        updateMarkView(closestView);
                    }
                }
            }

            @Override
            public void onLongClick(View v, MotionEvent e) {
            }
        });
    }

    @Override
    protected String getHostTag() {
        return XPATH_INFO_TAG;
    }

    /**
     * class: XPathMarkFloatWin
     * function:创建画图板和点击手势
     *
     */
    @Override
    protected View createContentView(ViewGroup parent) {
        ViewGroup content = (ViewGroup) LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).
                inflate(R.layout.floatwin_xpath_mark, parent, false);

        mXPathMarkView = new XpathMarkView(WoodpeckerUtil.getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.addView(mXPathMarkView, lp);

        MaskTouchFrameLayout wrapperView = new MaskTouchFrameLayout(WoodpeckerUtil.getApplicationContext());
        ViewGroup.LayoutParams wlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the touch layer first in child order, below the inflated children and the
        // mark view.
        content.addView(wrapperView, 0, wlp);

        wrapperView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // With interception off the touch is left unconsumed; with it on, the
                        // gesture handler decides.
                        return isClickInterceptOn && mClickGestureHandler.onTouch(v, event);
                    }
                }
        );
        return content;
    }

    @Override
    protected void onContentViewCreated() {

        super.onContentViewCreated();

        //Mark提示信息
        markTipView = (TextView) findViewById(R.id.mark_tip);

        ImageView closeView = (ImageView) findViewById(R.id.close);
        closeView.setImageDrawable(WoodpeckerUtil.getBundleDrawable(R.drawable.close_white_48));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        Switch clickInterceptSwitch = (Switch) findViewById(R.id.click_intercept_switch);
        // Set before the listener is attached, so this initial check does not call updateMarkView;
        // isClickInterceptOn already starts true in onCreate.
        clickInterceptSwitch.setChecked(true);
        clickInterceptSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isClickInterceptOn = isChecked;
                        // Turning interception off clears the mark; turning it back on waits for
                        // the next tap.
                        if (!isChecked) {
                            updateMarkView(null);
                        }
                    }
                }
        );
    }

    @Override
    protected void onAttach(Activity context) {
        if (null != mXPathMarkView) {
            // Every attach clears the mark, so no outline carries over from an earlier activity.
            updateMarkView(null);
        }
    }

    @Override
    protected void onDetach(Activity context) {
        // Only detaching the activity currently held clears the mark; detaching any other activity
        // leaves it in place.
        if (null != mXPathMarkView && getActivity() == context) {
            updateMarkView(null);
        }
    }

    private void updateMarkView(View view) {
        if (view == null) {
            mXPathMarkView.updateTargetView(null);
            markTipView.setVisibility(View.GONE);
        } else {
            mXPathMarkView.updateTargetView(view);
            markTipView.setVisibility(View.VISIBLE);
            String xPathInfo = TrackIntegrator.getInstance().getXpath(view);
            if (!TextUtils.isEmpty(xPathInfo)) {
                // Colors the text after the last slash. Example: in "Root/List/Item" the last
                // slash is at 9, so characters 10 up to the length 14, "Item", get the color. A
                // path with no slash (index -1) or one ending in a slash (index == length - 1) is
                // shown plain.
                int index = xPathInfo.lastIndexOf("/");
                if (index >= 0 && index < xPathInfo.length() - 1) {
                    SpannableString formattedString = new SpannableString(xPathInfo);
                    formattedString.setSpan(new ForegroundColorSpan(0x7F00FFFF), index + 1, xPathInfo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    markTipView.setText(formattedString);
                } else {
                    markTipView.setText(xPathInfo);
                }
            } else {
                // An empty or null XPath hides the tip, while the outline stays drawn.
                markTipView.setVisibility(View.GONE);
            }
        }
    }

    private View findClosestViewWithClickListener(View v, int locatedX, int locatedY) {
        // The same depth-first search as a plain hit test, except that a view counts only if
        // hasOnClickListener accepts it. Children are tried from last to first, and a group is
        // returned only when none of its children matches. Example: tapping a TextView with no
        // listener inside a clickable row returns the row.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                View child = vg.getChildAt(i);
                View closest = findClosestViewWithClickListener(child, locatedX, locatedY);
                if (closest != null) {
                    return closest;
                }
            }
        }
        return hitTestView(v, locatedX, locatedY) ? v : null;
    }

    private boolean hitTestView(View v, int locatedX, int locatedY) {

        if (v.isShown()) {
            v.getLocationInWindow(location);
            v.getHitRect(hitRect);
            // Moves the hit rect to the view's window location and keeps its width and height.
            // Example: location (40, 300) and size 200x80 give [40,300,240,380].
            hitRect.set(location[0], location[1], location[0] + hitRect.width(), location[1] + hitRect.height());
            //--有Listener监听的View才计算
            return hitRect.contains(locatedX, locatedY) && hasOnClickListener(v);
        }
        return false;
    }

    /**
     * class: XPathMarkFloatWin
     * function:得到OnClickListener的反射字段对象，判断不为空
     *
     */
    private boolean hasOnClickListener(View view) {

        View.OnClickListener retrievedListener = null;
        String listenerInfoClassName = "android.view.View$ListenerInfo";

        try {
            // Reads the View's private mListenerInfo field, then that object's mOnClickListener.
            // If a lookup throws one of the caught exceptions, it is logged and the view counts as
            // having no listener.
            Field listenerField = View.class.getDeclaredField("mListenerInfo");

            Object listenerInfo = null;

            if (listenerField != null) {
                listenerField.setAccessible(true);
                listenerInfo = listenerField.get(view);
            }

            Field clickListenerField = Class.forName(listenerInfoClassName).getDeclaredField("mOnClickListener");

            if (clickListenerField != null && listenerInfo != null) {
                retrievedListener = (View.OnClickListener) clickListenerField.get(listenerInfo);
            }
            //--若不为空，返回true
            if (retrievedListener != null) {
                return true;
            }

            //--父View为AdapterView时，检查其OnItemClickListener
            if (view.getParent() != null
                    && view.getParent() instanceof  AdapterView) {
                // A child of an AdapterView with no click listener of its own still counts when
                // the AdapterView's private mOnItemClickListener is set.
                AdapterView adapterView = (AdapterView) view.getParent();
                Field itemClickListenerField = AdapterView.class.getDeclaredField("mOnItemClickListener");
                Object itemClickListener = null;
                if (itemClickListenerField != null) {
                    itemClickListenerField.setAccessible(true);
                    itemClickListener = itemClickListenerField.get(adapterView);
                }
                if (itemClickListener != null) {
                    return true;
                }
            }

        } catch (NoSuchFieldException nsfex) {
            DevLogger.error("Woodpecker", "No Such Field.");
        } catch (IllegalAccessException iaex) {
            DevLogger.error("Woodpecker", "Illegal Access.");
        } catch (ClassNotFoundException cnfex) {
            DevLogger.error("Woodpecker", "Class Not Found.");
        }

        return false;
    }
}
