package com.alipay.android.phone.devtool.devhelper.woodpecker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alipay.mobile.common.utils.DensityUtil;

import java.util.List;

/**
 * One row per logcat line ("MM-dd HH:mm:ss.SSS L/Tag(pid): msg", as LogcatRenderer reads them),
 * coloured by the level letter after the timestamp. Rows are plain TextViews built in code. The
 * list is shared with LogPanel and changed there in place, so LogPanel calls notifyDataSetChanged.
 */
public class LogOutputAdapter extends BaseAdapter {
    private Context context;
    private final List<String> data;

    public LogOutputAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only TextViews are handed out by this adapter, so a recycled view can always be cast
        // back.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // 2 dp top and bottom, 4 dp left and right.
            int padding = DensityUtil.dip2px(context, 2);
            textView.setPadding(padding * 2, padding, padding * 2, padding);
        }
        // getView is only called for positions below getCount, so data is non-null here.
        String line = data.get(position);
        textView.setText(line);
        // Set on every bind, because a recycled row would otherwise keep the colour of its
        // previous line.
        textView.setTextColor(levelColor(line));
        return textView;
    }

    /**
     * The level is the letter before the first '/' that follows the timestamp; lines in another
     * format (such as logcat's "--------- beginning of" markers) are shown grey.
     */
    static int levelColor(String line) {
        char level = 0;
        if (line != null) {
            // In "MM-dd HH:mm:ss.SSS W/Tag(12): msg" the first '/' follows 'W'. A '/' at index 0
            // or no '/' at all leaves level 0, which is shown grey.
            int slash = line.indexOf('/');
            if (slash > 0) {
                level = line.charAt(slash - 1);
            }
        }
        switch (level) {
            case 'V':
                return Color.parseColor("#999999");
            case 'D':
                return Color.parseColor("#333333");
            case 'I':
                return Color.parseColor("#1E7B1E");
            case 'W':
                return Color.parseColor("#C08000");
            case 'E':
            // 'A' (assert) and 'F' (fatal) are shown in the same red as errors.
            case 'A':
            case 'F':
                return Color.parseColor("#D32F2F");
            default:
                return Color.parseColor("#999999");
        }
    }
}
