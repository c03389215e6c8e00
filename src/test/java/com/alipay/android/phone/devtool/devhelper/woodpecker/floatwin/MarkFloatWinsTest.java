/*
 * Builds a small screen into the host activity's content: a 10 dp button, a 120x60 dp Pay button
 * and a colored label. Each test starts one marking float window by tapping its main panel tile,
 * then checks it through the window's own views and through what its overlay draws into Recorder.
 * The drawn rectangles are compared with each view's window-relative bounds. Taps reach the decor
 * as real DOWN and UP events, and the clicks list shows whether a button got the tap or the float
 * window took it.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanelTiles;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.ClickAreaDetectFloatWinItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.LayoutMarkFloatWinItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.XPathItem;
import com.alipay.mobile.monitor.track.TrackIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The marking float windows (click area, XPath, layout mark) over a host screen with a few views,
 * each started by tapping its tile.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkFloatWinsTest {

    /**
     * Reassigned in setUp before every test.
     */
    private Activity host;
    private LinearLayout screen;
    /**
     * Button texts in click order, filled only by the buttons' own listeners. It stays empty while
     * a float window intercepts taps.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        host = HostBoot.hostScreen().get();
        // the host screen's own content: a small and a big button and a label
        screen = new LinearLayout(host);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Only this 10x10 dp button is under the 30 dp limit named in the click-area title; Pay,
        // at 120x60 dp, is above it.
        screen.addView(button("tiny"), new LinearLayout.LayoutParams(dp(10), dp(10)));
        screen.addView(button("Pay"), new LinearLayout.LayoutParams(dp(120), dp(60)));
        TextView label = new TextView(host);
        label.setId(R.id.content_text);
        label.setText("Total");
        label.setTextColor(0xff336699);
        // The size is given in pixels with no density scaling, so the layout mark tip reads it
        // back as 14.0.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14);
        screen.addView(label, new LinearLayout.LayoutParams(dp(120), dp(40)));
        ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).addView(screen);
        // Lets the new views lay out, so their bounds are real when the tests read them.
        HostBoot.runFor(100);
    }

    @After
    public void tearDown() {
        // All three windows are finished whatever the test opened, along with the panels, so no
        // overlay carries into the next test.
        FloatWinManager.getInstance().finish(ClickAreaDetectFloatWin.class);
        FloatWinManager.getInstance().finish(XPathMarkFloatWin.class);
        FloatWinManager.getInstance().finish(LayoutMarkFloatWin.class);
        MainPanelTiles.closePanels();
    }

    @Test
    public void clickAreaMarksTheSmallClickableViewsWithTheirSizeAndCountsThem() throws Exception {
        MainPanelTiles.tap(ClickAreaDetectFloatWinItem.class);
        ViewGroup window = floatWindow("wp_click_area_detect_float_win");
        assertEquals("热区检测(<30dp)", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("1", ((TextView) window.findViewById(R.id.issue_count)).getText().toString());
        Recorder canvas = new Recorder();
        // Here child 0 is the overlay. It draws the small view's size as 10x10 and draws that
        // view's bounds as its first rectangle.
        window.getChildAt(0).draw(canvas);
        assertEquals("[10x10]", canvas.texts.toString());
        assertEquals("[" + bounds(screen.getChildAt(0)) + "]", canvas.rects.subList(0, 1).toString());

        // the screen changes: the overlay follows its layout
        screen.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
        // At 40 dp the tiny button passes the 30 dp limit, so after layout the count drops to 0
        // without reopening the window.
        HostBoot.runFor(100);
        assertEquals("0", ((TextView) window.findViewById(R.id.issue_count)).getText().toString());

        // Close removes the whole tagged window from the decor.
        window.findViewById(R.id.close).performClick();
        assertNull(host.getWindow().getDecorView().findViewWithTag("wp_click_area_detect_float_win"));
    }

    @Test
    public void xpathTapOnAClickableViewOutlinesItAndShowsItsXpath() throws Exception {
        MainPanelTiles.tap(XPathItem.class);
        ViewGroup window = floatWindow("xpath_mark_float_win");
        TextView tip = (TextView) window.findViewById(R.id.mark_tip);
        View pay = screen.getChildAt(1);

        // With interception on, the float window takes the tap and the tip shows the same XPath
        // TrackIntegrator gives for Pay, while Pay's listener never runs.
        tap(pay);
        assertEquals(View.VISIBLE, tip.getVisibility());
        String xpath = tip.getText().toString();
        assertEquals(TrackIntegrator.getInstance().getXpath(pay), xpath);
        assertTrue(xpath, xpath.endsWith("/LinearLayout[1]/Button[1]"));
        ForegroundColorSpan[] spans = ((Spanned) tip.getText()).getSpans(0, xpath.length(), ForegroundColorSpan.class);
        // The color span starts just after the last '/', so only the final segment, here
        // Button[1], is highlighted.
        assertEquals(xpath.lastIndexOf('/') + 1, ((Spanned) tip.getText()).getSpanStart(spans[0]));
        assertEquals("[]", clicks.toString());
        Recorder canvas = new Recorder();
        // In this window the overlay is the last child, and it outlines only the tapped view.
        window.getChildAt(window.getChildCount() - 1).draw(canvas);
        assertEquals("[" + bounds(pay) + "]", canvas.rects.toString());

        // without interception the tap reaches the app and the mark goes
        ((Switch) window.findViewById(R.id.click_intercept_switch)).setChecked(false);
        // Turning interception off hides the tip at once, before any further tap.
        assertEquals(View.GONE, tip.getVisibility());
        tap(pay);
        assertEquals("[Pay]", clicks.toString());
    }

    @Test
    public void layoutMarkTapShowsTheDeepestViewAndTheSwitchTurnsOnAutomaticMarking() throws Exception {
        MainPanelTiles.tap(LayoutMarkFloatWinItem.class);
        ViewGroup window = floatWindow("wp_layout_mark_float_win");
        TextView tip = (TextView) window.findViewById(R.id.mark_tip);

        // Tapping the label shows its class, its text color in hex, its size in pixels and its
        // full resource name.
        tap(screen.getChildAt(2));
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("TextView,颜色: 0xff336699,字体: 14.0,id:" + host.getResources().getResourceName(R.id.content_text),
                tip.getText().toString());
        assertEquals("[]", clicks.toString());

        // automatic: taps reach the app, and each change of the screen outlines all of it
        ((Switch) window.findViewById(R.id.switch_btn)).setChecked(false);
        // After layout the overlay already outlines the content view, before any tap.
        HostBoot.runFor(100);
        Recorder switched = new Recorder();
        window.getChildAt(window.getChildCount() - 1).draw(switched);
        assertTrue(switched.rects.toString(), switched.rects.contains(bounds(host.findViewById(android.R.id.content))));
        tap(screen.getChildAt(1));
        assertEquals("[Pay]", clicks.toString());
        // Widening the label to 160 dp triggers a new marking: the tip hides, and the overlay
        // draws both the content view and the label at its new bounds.
        screen.getChildAt(2).setLayoutParams(new LinearLayout.LayoutParams(dp(160), dp(40)));
        HostBoot.runFor(100);
        assertEquals(View.GONE, tip.getVisibility());
        Recorder canvas = new Recorder();
        window.getChildAt(window.getChildCount() - 1).draw(canvas);
        assertTrue(canvas.rects.toString(), canvas.rects.contains(bounds(host.findViewById(android.R.id.content))));
        assertTrue(canvas.rects.toString(), canvas.rects.contains(bounds(screen.getChildAt(2))));
    }

    private Button button(final String text) {
        Button b = new Button(host);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(text);
            }
        });
        return b;
    }

    private int dp(int dp) {
        // Converts dp to pixels with the host's display metrics, truncated toward zero by the int
        // cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, host.getResources().getDisplayMetrics());
    }

    private ViewGroup floatWindow(String tag) {
        // Finds the tagged float host anywhere in the decor and returns its first child as the
        // window. A missing tag makes this throw NullPointerException.
        ViewGroup floatHost = (ViewGroup) host.getWindow().getDecorView().findViewWithTag(tag);
        return (ViewGroup) floatHost.getChildAt(0);
    }

    /** A finger tap on the host screen at the middle of the view. */
    private void tap(View target) {
        // Window-relative coordinates also serve as decor coordinates, because the decor is the
        // window's root.
        Rect r = bounds(target);
        View decor = host.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // DOWN and UP fall on the same point, 50 ms apart. runFor afterwards lets any click work
        // posted by the views run.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        HostBoot.runFor(100);
    }

    private static Rect bounds(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** Keeps the boxes and the text a view draws. */
    static class Recorder extends Canvas {
        /**
         * Rect.equals compares coordinates, so a box drawn twice is kept once, in the order it was
         * first drawn.
         */
        final List<Rect> rects = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Float edges are truncated to int so that they compare equal to bounds built from int
            // positions.
            Rect r = new Rect((int) left, (int) top, (int) right, (int) bottom);
            if (!rects.contains(r)) {
                rects.add(r);
            }
        }

        @Override
        public void drawRect(Rect r, Paint paint) {
            // Forwarded to the float overload, so both forms land in the same deduplicated list.
            drawRect(r.left, r.top, r.right, r.bottom, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Only this String overload is recorded; text drawn through other drawText overloads
            // is not kept.
            texts.add(text);
        }
    }
}
