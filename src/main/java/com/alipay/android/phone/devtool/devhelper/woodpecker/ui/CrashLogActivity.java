/*
 * Lists crash logs found on external storage and lets the user delete them. It reads the last
 * main-thread and worker-thread crash files from the crashlog directory and every "_crash" file
 * from mdap/upload. It sorts them with the last-crash entries pinned first and the rest newest
 * first. A private adapter renders the rows, and a long press deletes the chosen log, or all logs,
 * from both the disk and the list.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.commonui.widget.APTwoTextView;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.mpaas.android.dev.helper.ui.DevTitleBar;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@EActivity(resName = "activity_crash_log")
public class CrashLogActivity extends BaseFragmentActivity {
	@ViewById
	ListView listView;

	@ViewById
	DevTitleBar titleBar;

	@AfterViews
	void init() {
		// Under a monkey run the page closes at once, so random taps never reach the delete
		// dialog.
		if (WoodpeckerUtil.isRunMonkey()) {
			this.finish();
			return;
		}

		titleBar.setTitleText(getString(R.string.title_activity_crash_log));

		List<Crash> crashList = new ArrayList<>();
		// 最近一次 main/other crash
		String lastMainCrashLog = "lastmaincrash.log";
		String lastOtherCrashLog = "lastothercrash.log";

		// 校验并读取Crash日志文件
		File crashlogDir = WoodpeckerUtil.getExternalFilesDir("crashlog");
		// Neither last-crash file carries a timestamp in its name, so its modification time is
		// used as the crash time.
		File lastMainCrashLogFile = new File(crashlogDir, lastMainCrashLog);
		if (lastMainCrashLogFile.exists()) {
			Crash crash = new Crash();
			crash.file = lastMainCrashLogFile;
			crash.title = "最近发生的主线程crash";
			crash.time = lastMainCrashLogFile.lastModified();
			// Marked entries are pinned to the top of the list and drawn in the highlight color.
			crash.mark = true;
			crashList.add(crash);
		}

		File lastOtherCrashLogFile = new File(crashlogDir, lastOtherCrashLog);
		if (lastOtherCrashLogFile.exists()) {
			Crash crash = new Crash();
			crash.file = lastOtherCrashLogFile;
			crash.title = "最近发生的工作线程crash";
			crash.time = lastOtherCrashLogFile.lastModified();
			crash.mark = true;
			crashList.add(crash);
		}

		// 查找历史主线程crash
		File uploadDir = WoodpeckerUtil.getExternalFilesDir("mdap/upload");
		// Only file names ending in "_crash" are taken from the upload directory.
		if (uploadDir.exists()) {
			File[] listFiles = uploadDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith("_crash");
				}
			});
			if (listFiles != null && listFiles.length > 0) {
				for (File file : listFiles) {
					Crash crash = new Crash();
					crash.file = file;
					crash.title = "主线程crash";
					String name = file.getName();
					// The text before the first underscore is read as epoch milliseconds, so
					// "12345_crash" gives a time of 12345. A name whose prefix is not a number
					// makes Long.parseLong throw out of init.
					String timestamp = StringUtils.substring(name, 0, name.indexOf("_"));
					crash.time = Long.parseLong(timestamp);
					crashList.add(crash);
				}
			}
		}

		// 按照日期排序 mark-up的排列在前面
		Collections.sort(crashList, new Comparator<Crash>() {
			@Override
			public int compare(Crash lhs, Crash rhs) {
				// Two marked entries compare equal, and because Collections.sort is stable, the
				// main-thread entry stays ahead of the worker-thread one, as they were added.
				if (lhs.mark && rhs.mark) {
					return 0;
				} else if (rhs.mark) {
					return 1;
				} else if (lhs.mark) {
					return -1;
				} else {
					// Unmarked entries sort newest first: times 200 and 100 come out in the order
					// 200, then 100.
					return Long.compare(rhs.time, lhs.time);
				}
			}
		});

		// 展示在页面
		CrashListAdapter adapter = new CrashListAdapter(crashList, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnItemLongClickListener(adapter);
	}

	/**
	 * One row in the list. The file is what gets deleted, and time is epoch milliseconds used for
	 * sorting and display.
	 */
	private static class Crash {
		File file;
		String title;
		long time;
		boolean mark;
	}

	/**
	 * Binds crash rows to APTwoTextView items and handles presses on the list. An item click does
	 * nothing, and a long press offers to delete.
	 */
	private static class CrashListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

		/**
		 * The format has no year, so only month, day and time are shown.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
		private List<Crash> data;
		private CrashLogActivity context;

		CrashListAdapter(List<Crash> data, CrashLogActivity context) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Crash crash = data.get(position);
			// A recycled row is reused as is, and a new one is inflated only when no row is passed
			// in.
			APTwoTextView textView = (APTwoTextView) convertView;
			if (textView == null) {
				textView = (APTwoTextView) LayoutInflater.from(context).inflate(R.layout.crash_list_item, parent, false);
			}
			// Marked rows put the title on the left in orange with the time on the right. Other
			// rows swap the two, with the time on the left in dark grey.
			if (crash.mark) {
				textView.setLeftTextColor(Color.parseColor("#FD6138"));
				textView.setLeftText(crash.title);
				textView.setRightText(format.format(new Date(crash.time)));
			} else {
				textView.setLeftTextColor(Color.parseColor("#333333"));
				textView.setLeftText(format.format(new Date(crash.time)));
				textView.setRightText(crash.title);
			}
			return textView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The entry is captured now, because the dialog callback runs later, after the list
			// may have changed.
			final Crash crash = data.get(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(new String[] { "删除当前Crash日志", "删除全部Crash日志" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choice 0 deletes only this entry and choice 1 deletes every entry. The entry
					// leaves the list whatever the result of File.delete.
					if (which == 0) {
						if (crash.file.exists()) {
							crash.file.delete();
						}
						data.remove(crash);
					} else if (which == 1) {
						// Entries are removed through the iterator, because removing them from the
						// list during a for-each loop would throw ConcurrentModificationException.
						for (Iterator<Crash> iterator = data.iterator(); iterator.hasNext(); ) {
							Crash item = iterator.next();
							if (item.file.exists()) {
								item.file.delete();
							}
							iterator.remove();
						}
					}
					// Redraws the list so the removed rows vanish at once.
					notifyDataSetChanged();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}
}
