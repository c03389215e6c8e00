/*
 * Offers buttons and a switch that trigger mock advertisement displays, each forwarding to the
 * object returned by CdpFactory.create(). Actions tied to a screen read the top activity from the
 * launcher's micro application context. They pass that activity on together with this panel, which
 * implements ICdpDialogWrapper and so can show a dialog through showDialog. Listeners are wired
 * once in onViewCreated after the layout is inflated. The float, notify and full-screen actions
 * take no arguments.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.cdp.CdpFactory;
import com.alipay.android.phone.devtool.devhelper.woodpecker.cdp.ICdpDialogWrapper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.utils.DevLogger;

public class AdPanel extends PanelBase implements ICdpDialogWrapper {

    private static final String AD_TEXT = "mock本地公告测试,公告小黄条相关问题请参照文档!内容要长长长长^_^";

    /**
     * Each button field holds a view found in onViewCreated, and its click listener calls the
     * private method of the matching name.
     */
    private Button showCurrentAd;
    private EditText spaceCodeInput;
    private Button showSpaceCodeAd;
    private Button showTopAd;
    private Button showFloatAd;
    private Button showNotifyAd;
    private Button showH5FullAd;
    private Button showNativeFullAd;
    private Switch showAllTopAd;

    /**
     * Builds and shows a scrollable text dialog with the given title and message. The work is
     * posted with runOnUiThread, so callers may invoke it from any thread. Any exception while
     * building or showing the dialog is logged as a warning instead of propagating.
     */
    @Override
    public void showDialog(final Activity context, final String dialogTitle, final String contentMsg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(dialogTitle);
                    // The scrolling layout is inflated with the panel's context, while the dialog
                    // itself is built on the passed activity.
                    ViewGroup viewGroup =(ViewGroup) LayoutInflater.from(getContext())
                            .inflate(R.layout.dialog_scroll_textview, null);
                    TextView tv = (TextView) viewGroup.findViewById(R.id.content);
                    tv.setText(contentMsg);
                    builder.setView(viewGroup);
                    // The OK listener does nothing itself. AlertDialog dismisses after a button
                    // click, so this only gives the dialog a close button.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } catch (Exception e) {
                   DevLogger.warn(WoodpeckerConstants.TAG, e);
                }

            }
        });


    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.panel_ad, getRootView(), false);
    }

    @Override
    protected String getTitleString() {
        return "广告";
    }

    @Override
    protected void onViewCreated() {
        showCurrentAd =(Button) findViewById(R.id.showCurrentAd);
        showCurrentAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentAd();
            }
        });

        // The space code is read from this field at click time and passed on unchanged, even when
        // it is empty.
        spaceCodeInput = (EditText) findViewById(R.id.spaceCodeInput);
        showSpaceCodeAd = (Button) findViewById(R.id.showSpaceCodeAd);
        showSpaceCodeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpaceCodeAd(spaceCodeInput.getText().toString());
            }
        });

        showTopAd = (Button) findViewById(R.id.mockTopAd);
        showTopAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopAd();
            }
        });

        showFloatAd = (Button) findViewById(R.id.mockFloatAd);
        showFloatAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFloatAd();
            }
        });


        showNotifyAd = (Button) findViewById(R.id.mockNotifyAd);
        showNotifyAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotifyAd();
            }
        });

        showH5FullAd = (Button) findViewById(R.id.mockH5FullAd);
        showH5FullAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showH5FullAd();
            }
        });

        showNativeFullAd = (Button) findViewById(R.id.mockNativeFullAd);
        showNativeFullAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNativeFullAd();
            }
        });


        // Unlike the buttons, this switch sends its new checked state, so turning it off calls
        // showAllTopAd(false).
        showAllTopAd = (Switch) findViewById(R.id.mockAllTopAd);
        showAllTopAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                showAllTopAd(isChecked);
            }
        });
    }

    private void showCurrentAd() {
        // getTopActivity() returns a reference that get() dereferences. The activity is passed
        // along with this panel as the ICdpDialogWrapper, whose showDialog needs an activity to
        // run on.
        Activity activity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        CdpFactory.create().showCurrentAd(activity, this);
    }

    private void showSpaceCodeAd(String spaceCode) {
        Activity activity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        CdpFactory.create().showSpaceCodeAd(activity, this, spaceCode);
    }

    /**
     * Uses the same top-activity lookup and wrapper as showCurrentAd.
     */
    private void showTopAd() {
        Activity topActivity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        CdpFactory.create().showTopAd(topActivity, this);

    }

    /**
     * Forwards the switch state on every change, whether the switch is turned on or off.
     */
    private void showAllTopAd(boolean show) {
        CdpFactory.create().showAllTopAd(show);
    }

    private void showNotifyAd() {
        CdpFactory.create().showNotifyAd();
    }

    private void showFloatAd() {
        CdpFactory.create().showFloatAd();
    }

    private void showH5FullAd() {
        CdpFactory.create().showH5FullAd();
    }

    private void showNativeFullAd() {
        CdpFactory.create().showNativeFullAd();
    }

}
