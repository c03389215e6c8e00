/*
 * Floating list of notices fed by the event bus. onCreate subscribes to the add-notice event in UI
 * thread mode, and onDestroy unsubscribes. Each event goes through addNotice, which attaches the
 * window if needed, skips a notice whose group is already listed and reveals the content view,
 * which starts hidden. The adapter built in onContentViewCreated wraps the same noticeList object,
 * so adding to that list and calling notifyDataSetChanged is how the list refreshes.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.adapter.WpNoticeListAdapter;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.FloatNotice;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.events.EventsThreadMode;
import com.mpaas.android.dev.helper.events.IEventReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知悬浮窗,接收"event_add_float_notify"事件,事件对象为FloatNotice.
 *
 */
public class NotificationFloatWin extends FloatWinBase {
    public static final String NOTICE_HOST_TAG = "WP_NOTICE_HOST";

    private ListView               listView;
    private IEventReceiver         eventSubscriber;
    private List<FloatNotice>      noticeList;
    private WpNoticeListAdapter    adapter;

    @Override
    protected void onCreate() {
        super.onCreate();
        eventSubscriber = new IEventReceiver() {
            @Override
            public void onEvent(String eventName, Object data) {
                if (TextUtils.equals(eventName, WoodpeckerConstants.EVENT_ADD_FLOAT_NOTIFY)) {
                    addNotice((FloatNotice) data);
                }
            }
        };

        EventsManager.getInstance().register(eventSubscriber, EventsThreadMode.ui, WoodpeckerConstants.EVENT_ADD_FLOAT_NOTIFY);
    }


    private void addNotice(FloatNotice notice) {
        attachIfNot();
        // A notice that arrives while noticeList is still null is dropped, because the list is
        // created only in onContentViewCreated.
        if (notice != null && noticeList != null) {
            boolean hasSameGroup = false;
            for (FloatNotice n : noticeList) {
                // Deduplication by group: if any listed notice shares the new one's group, the new
                // one is not added, though the view is still shown and refreshed.
                if (n.isSameGroup(notice)) {
                    hasSameGroup = true;
                }
            }
            if (!hasSameGroup) {
                noticeList.add(notice);
            }
            getContentView().setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getHostTag() {
        return NOTICE_HOST_TAG;
    }

    @Override
    protected View createHostView() {
        return new RelativeLayout(WoodpeckerUtil.getApplicationContext());
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View v = LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.floatwin_notification, parent, false);
        // Stays hidden until the first non-null notice arrives.
        v.setVisibility(View.GONE);
        return v;
    }

    @Override
    protected void onContentViewCreated() {
        listView = (ListView) findViewById(R.id.list);
        // An existing list is kept, so notices survive a rebuilt content view.
        if (noticeList == null) {
            noticeList = new ArrayList<>();
        }
        adapter = new WpNoticeListAdapter(getActivity(), noticeList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventsManager.getInstance().unRegister(eventSubscriber);
    }
}
