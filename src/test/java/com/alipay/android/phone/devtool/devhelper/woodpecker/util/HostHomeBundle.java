package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.mobile.framework.BaseMetaInfo;
import com.alipay.mobile.framework.HostApplication;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.app.ApplicationDescription;
import com.alipay.mobile.framework.app.ui.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a second host bundle with one app ({@link #APP_ID}) whose pages the monitors
 * watch. The host loads it next to the dev helper and starts its pages by app id.
 */
public final class HostHomeBundle {
    /**
     * Must equal the module name the tests register in the tracker, or no module or member is
     * found.
     */
    public static final String BUNDLE = "com-example-home";
    public static final String APP_ID = "20000002";

    private HostHomeBundle() {
    }

    /** Has the booted host load this bundle (its app becomes startable). */
    public static void load() {
        BaseMetaInfo meta = new BaseMetaInfo();
        ApplicationDescription app = new ApplicationDescription();
        app.setName("HomeApp");
        app.setClassName(HomeApp.class.getName());
        app.setAppId(APP_ID);
        // APP_ID is the key startApp looks up in open().
        meta.addApplication(app);
        ((HostApplication) RuntimeEnvironment.getApplication()).loadBundle(LauncherApplicationAgent.getInstance(), BUNDLE, meta);
    }

    /**
     * Starts the app with this page as its entry, builds the page the host starts and shows it
     * as a device's window manager would (the window told it is visible, laid out).
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> page) {
        // Static, so only one entry page exists at a time. It is set before startApp because
        // onStart reads it.
        HomeApp.entry = page;
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, APP_ID, new Bundle());
        // HomeApp.onStart started the page on the application. Its intent is taken here and built
        // into a controller.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(page, started).setup();
        // dispatchAppVisibility is not public on the view root, so it is called by reflection with
        // true.
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Runs the messages the visibility change and layout posted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static class HomeApp extends ActivityApplication {
        public static Class<? extends Activity> entry;

        @Override
        protected void onCreate(Bundle params) {
        }

        @Override
        protected void onStart() {
            // Start and restart both open whatever entry holds at that moment.
            getMicroApplicationContext().startActivity(this, new Intent(RuntimeEnvironment.getApplication(), entry));
        }

        @Override
        protected void onRestart(Bundle params) {
            onStart();
        }

        @Override
        protected void onStop() {
        }

        @Override
        protected void onDestroy(Bundle params) {
        }

        @Override
        public String getEntryClassName() {
            return entry.getName();
        }
    }

    /**
     * A host page with one of each finding: a 10 px close target (R.id.close), a single-line
     * title 8 px wide (R.id.title), an image button with nothing to speak (R.id.icon), and a
     * proper 100 x 48 px button with text (R.id.confirm).
     */
    public static class ScanPage extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            View.OnClickListener none = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            View close = new View(this);
            close.setId(R.id.close);
            close.setOnClickListener(none);
            // 10 x 10 px, which the scan files as "height = 10dp<br/>width = 10dp".
            root.addView(close, new LinearLayout.LayoutParams(10, 10));

            TextView title = new TextView(this);
            title.setId(R.id.title);
            title.setSingleLine(true);
            title.setText("一段放不下的很长很长的标题");
            // A single line of 8 px cannot fit the text, so the text scan reports realWidth = 8.
            root.addView(title, new LinearLayout.LayoutParams(8, LinearLayout.LayoutParams.WRAP_CONTENT));

            FrameLayout iconBox = new FrameLayout(this);
            ImageButton icon = new ImageButton(this);
            icon.setId(R.id.icon);
            // No content description is set. The accessibility scan files this view.
            iconBox.addView(icon, new FrameLayout.LayoutParams(48, 48, Gravity.START));
            root.addView(iconBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));

            Button confirm = new Button(this);
            confirm.setId(R.id.confirm);
            confirm.setText("确定");
            confirm.setOnClickListener(none);
            // 100 x 48 px is large enough that the click area scan does not file it.
            root.addView(confirm, new LinearLayout.LayoutParams(100, 48));
            setContentView(root);
        }
    }

    /** Another page of the same app, with the same views. */
    public static class OtherPage extends ScanPage {
    }

    /** The host's home screen (the scans treat pages named *AlipayLogin as the home). */
    public static class AlipayLogin extends ScanPage {
    }
}
