package com.alipay.android.phone.devtool.devhelper.woodpecker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.MemorySnapShot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

import java.util.List;

/**
 * List adapter showing one row per MemorySnapShot with its basic info. It is the twin of
 * JankFrameListAdapter and reuses its row layout; snapshots carry no stack trace, so the stack
 * link is always hidden. The list is held by reference, so callers that change it must call
 * notifyDataSetChanged themselves.
 */
public class MemorySnapShotListAdapter extends BaseAdapter {
    private Activity context;

    private final List<MemorySnapShot> data;

    public MemorySnapShotListAdapter(Activity context, List<MemorySnapShot> data) {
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The shared jank row layout is read through WoodpeckerUtil.getBundleResources() and
            // inflated without a parent, so layout_ attributes on its root are ignored.
            convertView = LayoutInflater.from(context).inflate(WoodpeckerUtil.getBundleResources().getLayout(R.layout.jank_frame_item),null);
            viewHolder = new ViewHolder();
            // The holder rides on the view's tag so recycled rows skip findViewById.
            convertView.setTag(viewHolder);
            viewHolder.showStackView = (TextView) convertView.findViewById(R.id.stackText);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.content);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MemorySnapShot item = data.get(position);
        // Hidden on every bind, so a recycled row never shows the stack link.
        viewHolder.showStackView.setVisibility(View.GONE);
        viewHolder.textView.setText(item.getBasicInfo());
        return convertView;
    }

    /**
     * Returns the live list, not a copy; changes to it show only after notifyDataSetChanged.
     */
    public List<MemorySnapShot> getData() {
        return data;
    }

    public static class ViewHolder {
        TextView textView;
        TextView showStackView;
    }
}
