/*
 * Builds the main panel's list of entries and hands it to the view. A caller sets the view and the
 * Context, then calls loadDataAndShow. An AsyncTask runs getAllData off the main thread, combining
 * a fixed list of built-in items with items read from the assets configuration through the
 * Context. Back on the main thread, the result is sorted by group, a title row is inserted before
 * each group, and the rows go to the view before its loading indicator is stopped. The view and
 * the Context are plain fields shared with the background task, so both must be set before loading
 * starts.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.bean.DevJsonBean;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.bean.RecyclerViewCustomAdapter;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.AboutItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.ActivityAssistPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.AdPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.AlignRulerMarkerFloatPageItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.AppInfoItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.BundleInfoPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.ClearDataItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.ClickAreaDetectFloatWinItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.ColorPickerItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.CpuInfoItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.CrashItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.DkLogItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.FileInfoItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.FluencyItm;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.FuzzPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.GpsMockItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.GroupItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.HierarchyAnalysisPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.LayoutMarkFloatWinItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.LogsItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.MockPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.RealTimeMonitorPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.RpcLatencyPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.SettingPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.SpmItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.StartappItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.WebDoorItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.XPathItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.view.IMainPanelView;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.AssetsUtils;
import com.mpaas.android.dev.helper.api.IPanelBeanGroupIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainPanelController implements IMainPanelController {

    /**
     * Receives the finished rows. onPostExecute uses it without a null check, so setView must be
     * called before loadDataAndShow.
     */
    private IMainPanelView mainPanel;
    /**
     * Read by getAssetsEntry on the background thread to reach the assets, so it must be set
     * before a load starts.
     */
    private Context context;
    /**
     * The most recent loading task. It is reused only while still PENDING, that is, created but
     * never executed.
     */
    private LoadingTask mLoadingTask;

    @Override
    public List<MainPanel.Entry> getAllData() {
        List<MainPanel.Entry> entryList = new ArrayList<>();
        entryList.add(new MainPanel.Entry(new CrashItem()));
        entryList.add(new MainPanel.Entry(new FileInfoItem()));
        entryList.add(new MainPanel.Entry(new DkLogItem()));
        entryList.add(new MainPanel.Entry(new WebDoorItem()));
        entryList.add(new MainPanel.Entry(new AppInfoItem()));
        entryList.add(new MainPanel.Entry(ClearDataItem.create()));
        entryList.add(new MainPanel.Entry(new StartappItem()));
        entryList.add(new MainPanel.Entry(new BundleInfoPanelItem()));
        entryList.add(new MainPanel.Entry(new ActivityAssistPanelItem()));
        entryList.add(new MainPanel.Entry(new AdPanelItem()));
        entryList.add(new MainPanel.Entry(new CpuInfoItem()));
        entryList.add(new MainPanel.Entry(new SettingPanelItem()));
        entryList.add(new MainPanel.Entry(new ClickAreaDetectFloatWinItem()));
        entryList.add(new MainPanel.Entry(new XPathItem()));
        entryList.add(new MainPanel.Entry(new LayoutMarkFloatWinItem()));
        entryList.add(new MainPanel.Entry(new AboutItem()));
        entryList.add(new MainPanel.Entry(new FluencyItm()));
        entryList.add(new MainPanel.Entry(new HierarchyAnalysisPanelItem()));
        entryList.add(new MainPanel.Entry(new LogsItem()));
        entryList.add(new MainPanel.Entry(new RealTimeMonitorPanelItem()));
        entryList.add(new MainPanel.Entry(new GpsMockItem()));
        entryList.add(new MainPanel.Entry(new ColorPickerItem()));
        entryList.add(new MainPanel.Entry(new AlignRulerMarkerFloatPageItem()));
        entryList.add(new MainPanel.Entry(new SpmItem()));
        entryList.add(new MainPanel.Entry(new MockPanelItem()));
        entryList.add(new MainPanel.Entry(new FuzzPanelItem()));
        entryList.add(new MainPanel.Entry(new RpcLatencyPanelItem()));
        //创建assets下的配置表
        entryList.addAll(getAssetsEntry());
        return entryList;
    }

    private List<MainPanel.Entry> getAssetsEntry() {
        // Lists the configuration files found in the assets and parses them into beans. When there
        // are no forms, the loop adds nothing and an empty list is returned.
        List<String> devJsonFiles = AssetsUtils.devJsonFiles(context);
        // Logs the file list at error level. toString is called directly, so the list must not be
        // null.
        log(devJsonFiles.toString());
        List<DevJsonBean> forms = AssetsUtils.forms(devJsonFiles, context);
        List<MainPanel.Entry> entryList = new ArrayList<>();
        for (DevJsonBean form : forms) {
            //通过代理api 包装配置项
            entryList.add(new MainPanel.Entry(DevJsonBean.proxy(form)));
        }
        return entryList;
    }

    private void log(String message) {
        Log.e("superx",message);
    }

    @Override
    public IMainPanelController setView(IMainPanelView mainPanel) {
        this.mainPanel = mainPanel;
        return this;
    }

    @Override
    public IMainPanelController setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public IMainPanelController loadDataAndShow() {
        // An AsyncTask runs only once, so a load after the first takes a new task.
        if (mLoadingTask == null || mLoadingTask.getStatus() != AsyncTask.Status.PENDING) {
            mLoadingTask = new LoadingTask();
        }
        // Runs the task. If the previous task is still RUNNING, a second task is started and both
        // will deliver rows to the view.
        mLoadingTask.execute();
        return this;
    }

    /**
     * Calls getAllData on a worker thread and hands the result to showEntries on the main thread,
     * where views may be touched.
     */
    private class LoadingTask extends AsyncTask<Void, Void, List<MainPanel.Entry>> {
        @Override
        protected List<MainPanel.Entry> doInBackground(Void... params) {
            return getAllData();
        }

        @Override
        protected void onPostExecute(List<MainPanel.Entry> entries) {
            super.onPostExecute(entries);
            showEntries(entries);
            // Stopped only after the rows are handed over, so the loading state ends with the list
            // already filled.
            mainPanel.stopLoading();
        }
    }

    /**
     * Sorts entries by group, then inserts a title row (view_type_title) before each run of the
     * same group and marks each item as view_type_content.
     */
    private void showEntries(List<MainPanel.Entry> entries) {
        // Puts higher group ids first. For ids 1 and 3, compare returns -1 + 3 = 2, which places
        // the id-3 entry ahead. Collections.sort is stable, so entries with equal ids keep their
        // getAllData order.
        Collections.sort(entries, new Comparator<MainPanel.Entry>() {
            @Override
            public int compare(MainPanel.Entry lhs, MainPanel.Entry rhs) {
                return -IPanelBeanGroupIndex.groupId(lhs.group()) + IPanelBeanGroupIndex.groupId(rhs.group());
            }
        });
        List<MainPanel.Entry> newEntries = new ArrayList<>();

        // The previous content entry, used to find where one group ends and the next begins.
        MainPanel.Entry pre = null;
        for (MainPanel.Entry entry : entries) {
            String group = entry.group();
            // A title is added at the first entry and whenever the group string changes, so groups
            // [A, A, B] become [title A, A, A, title B, B]. Every entry's group must be non-null,
            // since equals is called on it.
            if (pre == null || !group.equals(pre.group())) {
                newEntries.add(createTitleEntry(group));
            }
            pre = entry;
            // Each item row is tagged as content so the adapter can tell it apart from the title
            // rows made by createTitleEntry.
            entry.type = RecyclerViewCustomAdapter.view_type_content;
            newEntries.add(entry);
        }

        // The view gets the new list with titles. The input list is left sorted but holds no
        // titles.
        mainPanel.showEntries(newEntries);
    }

    /**
     * Wraps the group name in a GroupItem and tags the entry as a title row.
     */
    private MainPanel.Entry createTitleEntry(String group) {
        MainPanel.Entry entry = new MainPanel.Entry(new GroupItem(group));
        entry.type = RecyclerViewCustomAdapter.view_type_title;
        return entry;
    }
}
