/*
 * Shows the memory warning snapshots held in the shared snapshot storage, newest first. It fills
 * the adapter's list after attaching it, then notifies the adapter.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.ui;

import android.widget.ListView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.adapter.MemorySnapShotListAdapter;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.MemorySnapShot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.storage.MemorySnapShotStorage;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.mpaas.android.dev.helper.ui.DevTitleBar;

import java.util.ArrayList;
import java.util.List;

@EActivity(resName = "activity_memory_snapshot")
public class MemorySnapShotActivity extends BaseFragmentActivity {

	@ViewById
	protected DevTitleBar titleBar;

	@ViewById
	protected ListView listView;

	private MemorySnapShotListAdapter mAdapter;

	@AfterViews
	void init() {
		titleBar.setTitleText("内存警告");

		List<MemorySnapShot> memorySnapShots = new ArrayList<>();
		mAdapter = new MemorySnapShotListAdapter(this, memorySnapShots);
		listView.setAdapter(mAdapter);

		List<MemorySnapShot> allData = MemorySnapShotStorage.getInstance()
				.getAllData();
		// Inserting at index 0 reverses the stored order, so the most recent snapshot is on top.
		for (MemorySnapShot memorySnapShot : allData) {
			memorySnapShots.add(0, memorySnapShot);
		}

		// Needed because the rows were added after the adapter was attached.
		mAdapter.notifyDataSetChanged();
	}
}
