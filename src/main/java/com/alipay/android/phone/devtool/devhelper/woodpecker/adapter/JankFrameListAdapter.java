/*
 * Backs a list view with JankFrame records. Count and items come from the list given to the
 * constructor. getView inflates a row from the bundle's resources, reuses it through a ViewHolder
 * stored as the row's tag, and fills it from one frame. The list is held by reference and returned
 * by getData, so code that changes it must call notifyDataSetChanged for the rows to follow.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.JankFrame;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

import java.util.List;

public class JankFrameListAdapter extends BaseAdapter {
    private Activity context;

    private final List<JankFrame> data;

    public JankFrameListAdapter(Activity context, List<JankFrame> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view asks for no rows when there is no data.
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
            // The layout is taken from WoodpeckerUtil's bundle resources rather than the
            // activity's own, and the row is inflated with no parent.
            convertView = LayoutInflater.from(context).inflate(WoodpeckerUtil.getBundleResources().getLayout(R.layout.jank_frame_item),null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.showStackView = (TextView) convertView.findViewById(R.id.stackText);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.content);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final JankFrame item = data.get(position);
        // The stack-trace view is shown only for frames that carry a trace, and a tap opens that
        // trace. Because rows are recycled, the GONE branch is needed to hide a view left visible
        // by an earlier frame.
        if (!TextUtils.isEmpty(item.stackTrace)) {
            viewHolder.showStackView.setVisibility(View.VISIBLE);
            viewHolder.showStackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WoodpeckerUtil.alertBackTrace(item.stackTrace);
                }
            });
        } else {
            viewHolder.showStackView.setVisibility(View.GONE);
        }
        // The row text is whatever JankFrame.toViewString builds for this frame.
        viewHolder.textView.setText(item.toViewString());
        return convertView;
    }

    public List<JankFrame> getData() {
        return data;
    }

    public static class ViewHolder {
        TextView textView;
        TextView showStackView;
    }
}
