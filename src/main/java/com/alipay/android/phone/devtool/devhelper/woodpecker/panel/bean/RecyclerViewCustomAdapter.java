/*
 * Feeds the main panel's RecyclerView with a mix of section titles and clickable icon entries,
 * both built from MainPanel.Entry. Each entry's type() chooses a layout through getItemViewType,
 * onCreateViewHolder creates the matching holder, and onBindViewHolder fills it in. A click on a
 * content entry is reported through MdapReport, and then the entry either runs or the user gets a
 * toast. The panel closes through IClosePanel when the entry's onClick returns false. setContext
 * must be called before holders are created, because each holder keeps the context it was given at
 * creation.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.bean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.controller.IClosePanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget.ToastFactory;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.LogUtils;
import com.mpaas.android.dev.helper.MdapReport;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewCustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These must match the values that MainPanel.Entry.type() returns; getItemViewType passes
     * type() through unchanged.
     */
    public static final int view_type_title = 1;
    public static final int view_type_content = 2;

    private IClosePanel mIClosePanel;
    /**
     * The adapter keeps its own list: addEntries copies into it and getEntries hands out this same
     * list.
     */
    private List<MainPanel.Entry> mEntries = new ArrayList<>();
    private Context context;

    public RecyclerViewCustomAdapter() {
    }

    public IClosePanel getIClosePanel() {
        return mIClosePanel;
    }

    public void setIClosePanel(IClosePanel closePanel) {
        mIClosePanel = closePanel;
    }


    public List<MainPanel.Entry> getEntries() {
        return mEntries;
    }


    /**
     * Empties the list before copying, so each call replaces the contents rather than appending.
     * For example, adding 3 entries and then 5 leaves 5.
     */
    public void addEntries(List<MainPanel.Entry> data) {
        mEntries.clear();
        mEntries.addAll(data);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only affects holders created after this call, because each holder copies the context once
     * when it is built.
     */
    public RecyclerViewCustomAdapter setContext(Context context) {
        this.context = context;
        return this;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A holder is only created for view_type_title or view_type_content; for any other type
        // this null is returned.
        RecyclerView.ViewHolder viewHolder = null;

        // Inflate the Layout
        if (viewType == view_type_title) {
            View v = LayoutInflater.from(context).inflate(R.layout.panel_main_vh_title, viewGroup, false);
            viewHolder = new VHTitleBar(v).context(context);
        } else if (viewType == view_type_content) {
            View v = LayoutInflater.from(context).inflate(R.layout.panel_main_vh_content, viewGroup, false);
            viewHolder = new VHContentView(v).context(context);
        }
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final MainPanel.Entry item = mEntries.get(position);

        // The holder's class, not the entry, decides which bind runs, and the class follows from
        // the view type chosen for this position.
        if (viewHolder instanceof VHTitleBar) {
            VHTitleBar titleHolder = (VHTitleBar) viewHolder;
            titleHolder.bindData(item);
        }

        if (viewHolder instanceof VHContentView) {
            VHContentView contentHolder = (VHContentView) viewHolder;
            contentHolder.bindData(item);
        }
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    @Override
    public int getItemViewType(int position) {
        MainPanel.Entry item = mEntries.get(position);
        return item.type();
    }


    public class VHTitleBar extends RecyclerView.ViewHolder {
        private Context context;
        private TextView title;

        public VHTitleBar(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }

        public void bindData(MainPanel.Entry item) {
            title.setText(item.title(context));
        }

        /**
         * Chained from onCreateViewHolder; until it is called the context is null and bindData
         * passes null to item.title.
         */
        public RecyclerView.ViewHolder context(Context context) {
            this.context = context;
            return this;
        }
    }

    public class VHContentView extends RecyclerView.ViewHolder {
        private Context context;
        private TextView title;
        private ImageView icon;
        private View parent;

        public VHContentView(View view) {
            super(view);
            parent = view;
            title = (TextView) itemView.findViewById(R.id.tv_text);
            icon = (ImageView) itemView.findViewById(R.id.tv_icon);
        }

        public void bindData(final MainPanel.Entry item) {
            title.setText(item.title(context));
            icon.setImageDrawable(item.icon(context));
            // The listener is reset on every bind, so a recycled holder clicks through to its
            // current entry.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean enabled = item.enabled(context);
                    log(item.title(context) + "==enabled" + enabled);
                    // The report runs before the enabled check, so clicks on disabled entries are
                    // recorded too, together with enabled=false.
                    MdapReport.reportOnItemClick(item.title(context), item.group(), enabled);
                    if (!enabled) {
                        toast(context, item.title(context) + "功能因组件缺失未启用");
                    } else {
                        // The panel closes only when the entry was enabled and its onClick
                        // returned false.
                        boolean keepPanel = item.onClick(context);
                        if (!keepPanel) {
                            // 返回false表示不保留面板，关闭
                            close();
                        }
                    }
                }
            });
        }

        public RecyclerView.ViewHolder context(Context context) {
            this.context = context;
            return this;
        }
    }

    /**
     * Does nothing when no IClosePanel has been set.
     */
    public void close() {
        if (mIClosePanel != null) {
            mIClosePanel.close();
        }
    }

    private static void toast(Context context, String s) {
        ToastFactory.create().makeToast(context, 0, s, Toast.LENGTH_SHORT).show();
    }

    private static void log(String s) {
        LogUtils.log(s);
    }
}
