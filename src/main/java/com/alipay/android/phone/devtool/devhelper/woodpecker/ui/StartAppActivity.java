/*
 * Shows startup timing records for one app id as a bar list with a summary line. The app id is
 * restored from shared preferences when the page opens, then saved and broadcast when the page
 * pauses. queryPerfList reads the app id's records from the database, newest first, and builds one
 * item per record. It also computes the minimum, the maximum and the averages, and hands the items
 * and bounds to the adapter for bar scaling. The clear button deletes every stored record, then
 * queries again.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.db.StartAppPerf;
import com.alipay.android.phone.devtool.devhelper.woodpecker.db.WoodpeckSqliteHelper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.PerfermanceRecordItem;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.commonui.widget.APInputBox;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.ui.DevTitleBar;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.math.BigInteger;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@EActivity(resName = "start_app_activity")
public class StartAppActivity extends BaseActivity {
	/**
	 * Opened in init and closed in onDestroy.
	 */
	private WoodpeckSqliteHelper woodpeckSqliteHelper;
	@ViewById
	APInputBox appid;
	@ViewById
	DevTitleBar titleBar;
	@ViewById
	ListView listView;
	@ViewById
	TextView tip;
	private StartAppPerfAdapter adapter;
	/**
	 * Shared preference key for the last entered app id, also used to restore the input field.
	 */
	public static final String WOODPECKER_APPID = "woodpecker_appid";

	@Override
	public void onDestroy() {
		woodpeckSqliteHelper.close();
		super.onDestroy();
	}

	@AfterViews
	void init() {
		titleBar.setTitleText(this.getString(R.string.start_app_perf_title));
		woodpeckSqliteHelper = new WoodpeckSqliteHelper(getApplicationContext());
		String appId = CacheUtil.getSharedPrefString(WOODPECKER_APPID);
		if (StringUtils.isNotBlank(appId)) {
			appid.setText(appId);
		}
		// App ids are limited to 8 characters of input, as long as a micro-app id.
		appid.getInputName().setFilters(new InputFilter[] {new InputFilter.LengthFilter(8) } );
		adapter = new StartAppPerfAdapter(StartAppActivity.this);
		listView.setAdapter(adapter);
		queryPerfList();
	}

	@Click
	void queryBtn() {
		// Logs every live thread's stack trace before the query runs again.
		Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
		DevLogger.debug("woodpecker-stacks", allStackTraces.size() + allStackTraces.toString());
		queryPerfList();
	}

	@Click
	void clearAllBtn() {
		try {
			// The delete builder has no where clause, so records for every app id are removed, not
			// only the one in the input field.
			DeleteBuilder<StartAppPerf, Integer> deleteBuilder = woodpeckSqliteHelper.getStartAppDao().deleteBuilder();
			deleteBuilder.delete();
			queryPerfList();
		} catch (SQLException e) {
			// A failed delete shows a toast and leaves the list as it was.
			toast(this.getString(R.string.clear_error), Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The trimmed app id is saved and then broadcast as woodpecker_appIdChanged, so other
		// listeners pick up the new value.
		CacheUtil.putSharedPrefString(WOODPECKER_APPID, appid.getInputedText().trim());
		EventsManager.getInstance().post("woodpecker_appIdChanged", appid.getInputedText().trim());
	}

	@SuppressLint("SimpleDateFormat")
	@UiThread
	protected void queryPerfList() {
		tip.setText(null);
		// The bounds start at the opposite extremes so the first record sets both: times 300 and
		// 500 give a minimum of 300 and a maximum of 500.
		int maxPerfTime = 0;
		int minPerfTime = Integer.MAX_VALUE;
		int minTextWidth = 100;
		List<StartAppPerfItem> list = new ArrayList<StartAppPerfItem>();
		try {
			// The pattern uses hh, so hours are shown on a 12-hour clock without an AM/PM mark.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd hh:mm:ss");
			QueryBuilder<StartAppPerf, Integer> queryBuilder = woodpeckSqliteHelper.getStartAppDao().queryBuilder();
			Where<StartAppPerf, Integer> where = queryBuilder.where();
			where.eq("appId", appid.getInputedText().trim());
			// The records come back ordered by opTime, descending, so the newest is first.
			queryBuilder.orderBy("opTime", false);
			List<StartAppPerf> listData = queryBuilder.query();
			// Sums are kept in BigInteger so adding many int times cannot overflow; they are read
			// back with longValue.
			BigInteger firstStartTime = BigInteger.ZERO;
			BigInteger otherStartTime = BigInteger.ZERO;
			int firstStartCount = 0;
			boolean isFirstStart;
			for (StartAppPerf perf : listData) {
				StartAppPerfItem item = new StartAppPerfItem();
				int consumeTime = perf.getConsumeTime();

				if (consumeTime > maxPerfTime) {
					maxPerfTime = consumeTime;
				}

				if (minPerfTime > consumeTime) {
					minPerfTime = consumeTime;
				}

				String date = "";
				Date opTime = perf.getOpTime();
				// A record with no opTime gets an empty date string.
				if (null != opTime) {
					date = dateFormat.format(opTime);
				}

				isFirstStart = perf.isFirstStart();
				if (isFirstStart) {
					firstStartCount += 1;
					firstStartTime = firstStartTime.add(BigInteger.valueOf(consumeTime));
				}

				// Every record is added here, first starts included, so the second average covers
				// all starts. For example, a first start of 800 and others of 200 and 400 give a
				// first-start average of 800 and an overall average of 1400 / 3 = 466.
				otherStartTime = otherStartTime.add(BigInteger.valueOf(consumeTime));

				item.setDate(date).setShowResult(String.valueOf(consumeTime)).setValue(consumeTime).setFirstStart(isFirstStart);
				list.add(item);
			}

			adapter.updateList(list, minPerfTime, maxPerfTime, minTextWidth);

			// An average is -1 when there are no records to divide by; integer division drops the
			// remainder.
			long avgFirstStart = firstStartCount > 0 ? firstStartTime.longValue() / firstStartCount : -1;
			long avgOtherStart = listData.size() > 0 ? otherStartTime.longValue() / listData.size() : -1;

			// With no records the tip stays cleared, so the Integer.MAX_VALUE minimum is never
			// shown.
			if (listData.size() > 0) {
				tip.setText(this.getString(R.string.start_app_perf_tip, avgOtherStart, avgFirstStart, maxPerfTime, minPerfTime));
			}

		} catch (Exception e) {
			DevLogger.warn(WoodpeckerConstants.TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Display model for one record. The value is the consume time as a float, used to size its
	 * bar.
	 */
	public static class StartAppPerfItem {
		private String date;
		private String showResult;
		private float value;
		private boolean isFirstStart;

		public String getDate() {
			return date;
		}

		public StartAppPerfItem setDate(String date) {
			this.date = date;
			return this;
		}

		public String getShowResult() {
			return showResult;
		}

		public StartAppPerfItem setShowResult(String showResult) {
			this.showResult = showResult;
			return this;
		}

		public float getValue() {
			return value;
		}

		public StartAppPerfItem setValue(float value) {
			this.value = value;
			return this;
		}

		public boolean isFirstStart() {
			return isFirstStart;
		}

		public StartAppPerfItem setFirstStart(boolean isFirstStart) {
			this.isFirstStart = isFirstStart;
			return this;
		}
	}

	/**
	 * Renders each item as a PerfermanceRecordItem bar, scaled between the minimum and maximum
	 * last given to updateList.
	 */
	public static class StartAppPerfAdapter extends BaseAdapter {
		private final List<StartAppPerfItem> itemList = new ArrayList<StartAppPerfItem>();
		private final Context context;
		private int minTextWidth;
		private int maxValue;
		private int minValue;

		public StartAppPerfAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StartAppPerfItem item = itemList.get(position);
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.perf_record_item, null);
			}
			// The cast needs the root of perf_record_item to be a PerfermanceRecordItem.
			PerfermanceRecordItem perfItem = (PerfermanceRecordItem) view;
			perfItem.setDateAndValueText(item.getDate(), item.getShowResult());
			if (item.isFirstStart()) {
				// First starts are drawn in orange and all other starts in grey.
				perfItem.setBarColor(Color.parseColor("#FD6138"));
			} else {
				perfItem.setBarColor(Color.parseColor("#AAAAAA"));
			}
			perfItem.setMinTextWidth(minTextWidth);
			perfItem.setValue(item.getValue(), minValue, maxValue);
			return view;
		}

		/**
		 * Replaces the whole list and its scale bounds in one call, then invalidates the list so
		 * every row is drawn again.
		 */
		public void updateList(List<StartAppPerfItem> dataList, int minValue, int maxValue, int minTextWidth) {
			this.itemList.clear();
			this.itemList.addAll(dataList);
			this.maxValue = maxValue;
			this.minValue = minValue;
			this.minTextWidth = minTextWidth;
			notifyDataSetInvalidated();
		}
	}
}
