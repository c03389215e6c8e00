/*
 * Shows the recorded jank frames newest first, with a link to the settings panel. It copies the
 * frames from the shared jank frame storage into the adapter's list in reverse order. When there
 * are no frames and the smooth monitor is off, a help box takes the place of the list.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.adapter.JankFrameListAdapter;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.JankFrame;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.SmoothMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.SettingPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.storage.JankFrameStorage;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.mpaas.android.dev.helper.ui.DevTitleBar;

import java.util.ArrayList;
import java.util.List;

@EActivity(resName = "activity_jank_frame")
public class JankFrameActivity extends BaseFragmentActivity {
	@ViewById
	protected DevTitleBar titleBar;

	@ViewById
	protected ListView listView;

	@ViewById(resName = "help_box")
	protected View helpBox;

	@ViewById(resName = "help_tip")
	protected TextView helpTip;

	@ViewById(resName = "setting_text")
	protected TextView settingTv;

	private JankFrameListAdapter adapter;
	private List<JankFrame> jankFrames;

	@AfterViews
	void init() {
		titleBar.setTitleText("卡顿查看");

		// The adapter is given this list, so later changes to it show once the adapter is
		// notified.
		jankFrames = new ArrayList<>();
		adapter = new JankFrameListAdapter(this, jankFrames);
		listView.setAdapter(adapter);

		// Inserting each frame at index 0 reverses the stored order: stored A, B, C shows as C, B,
		// A.
		for (JankFrame jf : JankFrameStorage.getInstance().getAllData()) {
			jankFrames.add(0, jf);
		}

		settingTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the settings panel through the panel manager.
				PanelManager.getInstance().start(SettingPanel.class);
			}
		});

		// The list was filled after setAdapter, so the adapter has to be told its data changed.
		adapter.notifyDataSetChanged();

		updateViewByListData();
	}

	private void updateViewByListData() {
		// The help box shows only when the list is empty and monitoring is off. An empty list with
		// monitoring on still shows the empty list.
		if (jankFrames.isEmpty() && !SmoothMonitor.getInstance().isEnabled()) {
			helpBox.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			helpBox.setVisibility(View.GONE);
		}
	}
}
