/*
 * Adapts a list of MainPanel.Entry items into icon-and-title cells for an AdapterView. Each cell
 * can show a "NEW" badge. A click checks whether the entry is enabled: if not, the user gets a
 * toast; if so, the entry's onClick runs, and a false result closes the panel through the
 * IClosePanel that was set. The list may be missing, since the one-argument constructor leaves it
 * null until setEntries is called. While it is null the adapter reports zero items, so getView is
 * never reached with no data.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.controller.IClosePanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget.ToastFactory;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.LogUtils;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.NewIndicator;
import com.alipay.mobile.common.utils.DensityUtil;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    Context context;
    List<MainPanel.Entry> data;
    /**
     * Tag that lets getView find the added NewIndicator again with findViewWithTag.
     */
    static final String NEW_INDICATOR_TAG = "new_indicator";
    private IClosePanel mIClosePanel;

    public CustomAdapter(Context context, List<MainPanel.Entry> data) {
        this.context = context;
        this.data = data;
    }

    public CustomAdapter(Context context) {
        this.context = context;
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
        ViewHolder vh;
        if (convertView == null) {
            // The layout comes from WoodpeckerUtil.getBundleResources() instead of the context's
            // own resources, and it is inflated with no parent.
            convertView = LayoutInflater.from(context).inflate(WoodpeckerUtil.getBundleResources().getLayout(R.layout.panel_main_entry_item), null);
            if(convertView instanceof ViewGroup){
                // The badge is created in code rather than in the layout and pinned to the
                // top-right corner with a 2dp right margin. The code casts the root to
                // RelativeLayout so it can take these rules.
                NewIndicator ni = new NewIndicator(context);
                ni.setTag(NEW_INDICATOR_TAG);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp.rightMargin = DensityUtil.dip2px(context,2);
                ((RelativeLayout)convertView).addView(ni,rlp);
            }
            vh = new ViewHolder();
            convertView.setTag(vh);
            vh.image = (ImageView) convertView.findViewById(R.id.img);
            vh.tv = (TextView) convertView.findViewById(R.id.tv);
            // This is null when no badge was added because the root was not a ViewGroup, which is
            // why the badge use below is guarded.
            vh.newIndicator = (NewIndicator)convertView.findViewWithTag(NEW_INDICATOR_TAG);
        } else {
            // A recycled cell reuses the views cached in its ViewHolder, so findViewById runs only
            // once per cell.
            vh = (ViewHolder) convertView.getTag();
        }

        final MainPanel.Entry item = data.get(position);

        vh.image.setImageDrawable(item.icon(context));
        vh.tv.setText(item.title(context));
        if(vh.newIndicator != null){
            if(item.hasNewLogo){
                vh.newIndicator.setVisibility(View.VISIBLE);
                // The "NEW" label with a count of 1 is set each time this indicator is shown.
                vh.newIndicator.setTypeAndMsgCount(NewIndicator.TYPE_NEW, 1);
            }else{
                // A hidden badge is set to GONE, so a recycled cell that showed "NEW" for an
                // earlier item does not keep it.
                vh.newIndicator.setVisibility(View.GONE);
            }
        }

        // The listener is replaced on every bind, so a recycled cell always acts on the item now
        // at this position rather than on the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = item.enabled(context);
                log(item.title(context) + "==enabled" + enabled);
                if (!enabled) {
                    toast(item.title(context) + "功能因组件缺失未启用");
                } else {
                    // The item's return value decides whether the panel stays open. The panel
                    // closes only when the entry was enabled and its onClick returned false.
                    boolean keepPanel = item.onClick(context);
                    if (!keepPanel) {
                        // 返回false表示不保留面板，关闭
                        close();
                    }
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        ImageView image;
        TextView tv;
        NewIndicator newIndicator;
    }

    public IClosePanel getIClosePanel() {
        return mIClosePanel;
    }

    /**
     * Returns the adapter so the call can be chained right after the constructor.
     */
    public CustomAdapter setIClosePanel(IClosePanel closePanel) {
        mIClosePanel = closePanel;
        return this;
    }

    /**
     * Does nothing when no IClosePanel has been set.
     */
    public void close(){
        if (mIClosePanel != null) {
            mIClosePanel.close();
        }
    }

    public List<MainPanel.Entry> getData() {
        return data;
    }

    /**
     * Replaces the list reference used by getCount and getView.
     */
    public void setEntries(List<MainPanel.Entry> data){
        this.data = data;
    }

    private void toast(String s) {
        ToastFactory.create().makeToast(context, 0, s, Toast.LENGTH_SHORT).show();
    }

    private static void log(String s) {
        LogUtils.log(s);
    }
}
