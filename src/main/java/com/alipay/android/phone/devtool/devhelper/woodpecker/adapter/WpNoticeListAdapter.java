/*
 * Shows FloatNotice entries in a list. Tapping a row runs the notice's action, and 200 ms later
 * removes that notice from the list and refreshes the view. The list given to the constructor is
 * kept and changed in place, both by the click handler and by refresh. The delayed removal locks
 * on that list object.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.FloatNotice;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.JumpUtils;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

import java.util.List;

public class WpNoticeListAdapter extends BaseAdapter {
    private Activity context;
    private final List<FloatNotice> data;

    public WpNoticeListAdapter(Activity context, List<FloatNotice> data) {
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
        // A fresh row gets the circle background once at inflation, since the background does not
        // depend on the item; recycled rows keep it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    WoodpeckerUtil.getBundleResources().getLayout(R.layout.float_notice_item), null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.textView = (TextView) convertView.findViewById(R.id.content);
            viewHolder.textView.setBackground(WoodpeckerUtil.getBundleDrawable(R.drawable.notice_circle_bg));

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The final copy lets the anonymous listener reach this row's holder.
        final ViewHolder holder = viewHolder;
        final FloatNotice item = data.get(position);
        // The listener is replaced on every bind, so a recycled row acts on the notice it now
        // shows and not on an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty schema wins over the callback. With neither, the tap only removes
                // the notice.
                if (!TextUtils.isEmpty(item.schema)) {
                    JumpUtils.processSchema(item.schema);
                } else if (item.callback != null) {
                    item.callback.run();
                }
                // Removal is posted 200 ms later on the text view, so the action starts before the
                // row goes away. List.remove(Object) leaves the list unchanged if the notice was
                // already removed by an earlier tap.
                holder.textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (data) {
                            data.remove(item);
                            WpNoticeListAdapter.this.notifyDataSetChanged();
                        }
                    }
                }, 200);
            }
        });

        viewHolder.textView.setText(item.content);
        return convertView;
    }

    /**
     * Copies the entries into the held list instead of replacing it, so the reference from getData
     * and the lock object stay the same.
     */
    public void refresh(List<FloatNotice> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public List<FloatNotice> getData() {
        return data;
    }

    public static class ViewHolder {
        TextView textView;
        ImageView imgView;
    }
}
