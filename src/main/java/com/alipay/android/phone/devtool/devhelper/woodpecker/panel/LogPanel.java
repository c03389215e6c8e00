/*
 * Shows the app's logcat output in a list panel. LogcatRenderer pushes output through a Renderer
 * callback registered in showLogcat. The callback either replaces the whole list or appends one
 * line, trimming old lines so the list stays bounded. The clear and settings buttons forward to
 * LogcatRenderer and LogcatSettingView.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.adapter.LogOutputAdapter;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.LogcatRenderer;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.LogcatSettingView;

import java.util.ArrayList;
import java.util.List;

public class LogPanel extends PanelBase {

    private View                logcatClearView;
    private View                logcatSettingView;

    private List<String>        logList;
    private LogOutputAdapter    logListAdapter;
    private ListView            logListView;

    /**
     * Cap for appended lines; only appendLog trims, flushLog does not.
     */
    private int                 maxLogLine = 1000;

    @Override
    protected View createContentView() {
        return LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.panel_log, getRootView(), false);
    }

    @Override
    protected String getTitleString() {
        return "日志";
    }

    @Override
    protected void onViewCreated() {
        logcatClearView = findViewById(R.id.log_clear);
        logcatClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearLogcat();
            }
        });

        logcatSettingView = findViewById(R.id.log_setting);
        logcatSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogSetting();
            }
        });

        // The list has to exist before the adapter is built, because the adapter is handed this
        // same list, which the callbacks below change in place before notifying.
        logList = new ArrayList<>();

        logListAdapter = new LogOutputAdapter(getContext(), logList);
        logListView = (ListView) findViewById(R.id.log_list);
        logListView.setAdapter(logListAdapter);

        showLogcat();
    }

    private void showLogcat() {
        // Both callbacks are synchronized on the renderer object, so a flush and an append never
        // interleave their list changes.
        LogcatRenderer.getInstance().setRenderer(new LogcatRenderer.Renderer() {
            @Override
            public synchronized void flushLog(List<String> log) {
                logList.clear();
                logList.addAll(log);
                logListAdapter.notifyDataSetChanged();
                WoodpeckerUtil.scrollToBottom(logListView);
            }

            @Override
            public synchronized void appendLog(String line) {
                if (logListView != null) {
                    // Once 1000 lines are held, the oldest half is dropped before the add: 1000
                    // lines become 500, then 501 after the new line. The size/2 > 0 check skips
                    // trimming when the list holds fewer than two lines.
                    if (logList.size() >= maxLogLine && (logList.size() / 2 > 0)) {
                        logList.subList(0, logList.size() / 2).clear();
                    }
                    logList.add(line);
                    logListAdapter.notifyDataSetChanged();
                    WoodpeckerUtil.scrollToBottom(logListView);
                }
            }
        });
        // The renderer is set before start() so output has a receiver from the first line.
        LogcatRenderer.getInstance().start();
    }

    private void clearLogcat() {
        LogcatRenderer.getInstance().clearLog();
    }

    private void showLogSetting() {
        LogcatSettingView.showAsDialog();
    }
}
