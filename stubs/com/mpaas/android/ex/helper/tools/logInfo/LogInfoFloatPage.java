// Stand-in for the developer tool kit's log page (com.mpaas.android.ex.helper, a separate library
// module not in this tree): shows the app's own log lines. A bar on top holds the title from the
// page bundle, a refresh and a hide button; the lines are read with "logcat -d -v time" on a worker
// thread (an app's logcat serves only the app's own log), newest last, at most MAX_LINES. The tool
// kit's log switch (boolean "log_info_open" in SharedPrefsUtil, on unless set) turns the reading
// off.
package com.mpaas.android.ex.helper.tools.logInfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mpaas.android.dev.helper.api.Constrants;
import com.mpaas.android.ex.helper.ui.base.BaseFloatPage;
import com.mpaas.android.ex.helper.util.SharedPrefsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LogInfoFloatPage extends BaseFloatPage {

    private static final int MAX_LINES = 500;
    /** The tool kit's log switch, written by the host's settings through SharedPrefsUtil. */
    private static final String KEY_LOG_INFO_OPEN = "log_info_open";

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private volatile boolean destroyed;

    public LogInfoFloatPage() {
    }

    @Override
    protected View onCreateView(Context context) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, 0, pad, 0);
        TextView title = new TextView(context);
        String titleText = getBundle() != null ? Constrants.title(getBundle()) : null;
        title.setText(TextUtils.isEmpty(titleText) ? "日志" : titleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(0xFF333333);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button refresh = new Button(context);
        refresh.setText("刷新");
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        bar.addView(refresh);
        Button hide = new Button(context);
        hide.setText("隐藏");
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePage();
            }
        });
        bar.addView(hide);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lines) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                tv.setTextColor(0xFF333333);
                tv.setMinHeight(0);
                return tv;
            }
        };
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    protected void onViewCreated(View rootView) {
        load();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void load() {
        if (!SharedPrefsUtil.getBoolean(getContext(), KEY_LOG_INFO_OPEN, true)) {
            lines.clear();
            lines.add("日志信息开关已关闭");
            adapter.notifyDataSetChanged();
            return;
        }
        new Thread("LogInfoFloatPage") {
            @Override
            public void run() {
                final List<String> result = readOwnLog();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        lines.clear();
                        lines.addAll(result);
                        adapter.notifyDataSetChanged();
                        if (!lines.isEmpty()) {
                            listView.setSelection(lines.size() - 1);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * "-v time" lines look like "MM-dd HH:mm:ss.SSS L/Tag( pid): msg". When logcat cannot be run,
     * the reason is the single line shown.
     */
    private static List<String> readOwnLog() {
        LinkedList<String> out = new LinkedList<>();
        java.lang.Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.add(line);
                if (out.size() > MAX_LINES) {
                    out.removeFirst();
                }
            }
            reader.close();
        } catch (Exception e) {
            out.clear();
            out.add("无法读取日志: " + e.getMessage());
        } finally {
            if (proc != null) {
                proc.destroy();
            }
        }
        return out;
    }
}
