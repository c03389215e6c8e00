/*
 * Shows the main developer-tool panel, a four-column grid of tool entries loaded by
 * MainPanelController. The controller gets this panel as its IMainPanelView and calls back
 * showEntries to add entries and stopLoading to swap the loading view for the grid. Entry wraps
 * either a plain icon-and-name record or another IPanelBean. When it wraps an IPanelBean, it
 * forwards each IPanelBean call to that object.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.bean.RecyclerViewCustomAdapter;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.controller.IClosePanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.controller.IMainPanelController;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.controller.MainPanelController;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.view.IMainPanelView;
import com.alipay.android.phone.devtool.devhelper.woodpecker.ui.wiget.ToastFactory;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.LogUtils;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.api.IPanelBean;

import java.util.List;

public class MainPanel extends PanelBase implements IMainPanelView,IClosePanel {
    RecyclerView gridView;
    RecyclerViewCustomAdapter adapter = null;
    View loading = null;
    private IMainPanelController mIMainPanelController;

    /**
     * Empty and without a call to super.onCreate(), so this panel does no setup before its views
     * exist.
     */
    @Override
    protected void onCreate() {
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.panel_main_new, getRootView(), false);
    }

    @Override
    protected String getTitleString() {
        return WoodpeckerUtil.getBundleResources().getString(R.string.title_activity_woodpecker_main);
    }

    @Override
    protected void onViewCreated() {
        // Sets the logo and hides the minimize and back controls of the title bar; all of this is
        // skipped when there is no title bar.
        if (getTitleBar() != null) {
            getTitleBar().setLogoImg(WoodpeckerUtil.getBundleDrawable(R.drawable.mdh_dk_dev_helper_icon));
            getTitleBar().getMinView().setVisibility(View.GONE);
            getTitleBar().getBackView().setVisibility(View.GONE);
        }
        loading = findViewById(R.id.loading);
        gridView = (RecyclerView) findViewById(R.id.gridView);
        TextView statusBar = (TextView) findViewById(R.id.status_bar);
        // The status line shows the client package version from WoodpeckerUtil.getVersionName().
        statusBar.setText("本客户端包版本号:"+WoodpeckerUtil.getVersionName());
        mIMainPanelController = new MainPanelController();
        // setView and setContext are chained onto the controller before loadDataAndShow, which
        // later drives showEntries and stopLoading.
        mIMainPanelController.setView(this).setContext(this.getContext());
        mIMainPanelController.loadDataAndShow();
        // 适配器
        adapter = new RecyclerViewCustomAdapter().setContext(getContext());
        // The adapter gets this panel as its IClosePanel.
        adapter.setIClosePanel(this);
        // 布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),4);
        // The decoration is given the same adapter that is later set on the grid.
        GridItemDividerDecoration decor = new GridItemDividerDecoration()
                .setAdapter(adapter);
        gridView.addItemDecoration(decor);
        gridView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // A title row spans the full row of 4 (a header); a content cell takes one cell. Any
            // other type returns -1, which is not a valid span size.
            @Override public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                switch (type){
                    case RecyclerViewCustomAdapter.view_type_title:{
                        return 4;
                    }
                    case RecyclerViewCustomAdapter.view_type_content:{
                        return 1;
                    }
                }
                return -1;
            }
        });
        // The adapter is attached last, after the layout manager and span lookup are in place.
        gridView.setAdapter(adapter);

    }

    @Override
    public IMainPanelView showEntries(List<Entry> entries) {
        adapter.addEntries(entries);
        adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    public IMainPanelView stopLoading() {
        // Hides the loading indicator and reveals the grid.
        loading.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        return this;
    }

    private void toast(String message){
        ToastFactory.create().makeToast(getContext(), 0,message , Toast.LENGTH_SHORT).show();
    }
    private void log(String message){
        LogUtils.log(message);
    }
    /**
     * Adapts either a tool object or plain fields to IPanelBean. When target implements
     * IPanelBean, every interface method forwards to it; otherwise iconId, name and fixed defaults
     * are used.
     */
    public static class Entry implements IPanelBean {
        public int iconId;
        public String name;
        public boolean hasNewLogo;
        public int type;
        public Object target;
        /**
         * Only target is set here; the other public fields keep their defaults of 0, null and
         * false until the caller assigns them.
         */
        public Entry(Object target){
            this.target = target;
        }
        @Override public Drawable icon(Context context) {
            if(target instanceof  IPanelBean){
                return ((IPanelBean)target).icon(context);
            }
            // Without a delegate, the icon is looked up from the bundle by iconId.
            return WoodpeckerUtil.getBundleDrawable(iconId);
        }

        @Override public String title(Context context) {
            if(target instanceof  IPanelBean){
                return ((IPanelBean)target).title(context);
            }
            return name;
        }

        @Override public boolean onClick(Context context) {
            if(target instanceof  IPanelBean){
                return ((IPanelBean)target).onClick(context);
            }
            // A plain entry returns false from onClick.
            return false;
        }

        @Override public boolean enabled(Context context) {
            if(target instanceof  IPanelBean){
                return ((IPanelBean)target).enabled(context);
            }
            // Plain entries are always enabled.
            return true;
        }

        @Override public String group() {
            if(target instanceof  IPanelBean){
                return ((IPanelBean)target).group();
            }
            // Plain entries fall into GROUP_OTHER.
            return GROUP_OTHER;
        }
        /**
         * Never forwarded to the target; it always returns the local field.
         */
        public int type(){
            return type;
        }
    }
}
