/*
 * Finds clickable views whose measured width or height falls below a dp threshold and files each
 * one as a defect through DefectUtils. While opened, a resumed activity gets one MonitorRunnable
 * that holds its content view, and a pause posts that runnable to a background HandlerThread. The
 * runnable walks the view tree, deduplicates the hits and then either creates a defect, reopens it
 * or reassigns it, depending on the tracked item. The registered lifecycle callbacks forward only
 * activities whose class name ends with "AlipayLogin"; the public static onActivityResumed and
 * onActivityPaused also accept any other activity passed in directly.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.phone.devtool.devhelper.woodpecker.event.DefectBuilder;
import com.alipay.android.phone.devtool.devhelper.woodpecker.event.DefectResponse;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.commonui.widget.APAbsTableView;
import com.alipay.mobile.commonui.widget.APBankCardListItemView;
import com.alipay.mobile.commonui.widget.APCheckCodeHorizontalView;
import com.alipay.mobile.commonui.widget.APCheckboxWithLinkText;
import com.alipay.mobile.commonui.widget.APInputBox;
import com.alipay.mobile.commonui.widget.APSearchBar;
import com.alipay.mobile.commonui.widget.APTitleBar;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.ui.DevTitleBar;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class ClickableAreaMonitorHelper {
	/**
	 * The %s is filled with the hashCode of the view's resource name, so the same control always
	 * yields the same title, and getDefectItem finds an existing defect by that title.
	 */
	public static final String CLICKAREA_DEFECT_TITLE = "热区检测(%s)";
	private static final String TAG = "ClickableAreaMonitorHel";
	/**
	 * Created in open() and set back to null in close(); each scan and its defect calls run on
	 * this looper, not on the UI thread.
	 */
	private static HandlerThread thread;
	private static Handler handler;
	/**
	 * Gates every entry point: resume, pause and destroy events do nothing while this is false.
	 */
	private static boolean opened = false;
	private static DisplayMetrics metrics = null;
	/**
	 * Holds one runnable per activity, keyed weakly so an entry goes away once its activity is
	 * collected; close() leaves the entries in place.
	 */
	private static WeakHashMap<Activity, Runnable> map = null;
	public static WeakReference<Activity> resumedActivity = null;
	public static int minDp = 20;
	// 检测点击区域大小的标准，用于dp到px的转换
	public static int minPix = 0;
	/**
	 * Registered and unregistered as one shared instance, so registration must happen once;
	 * watchMainActivity unregisters it before registering again.
	 */
	private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

		public void onActivityStopped(Activity activity) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {
		}

		public void onActivityResumed(Activity activity) {
			// Uses endsWith, whereas the static onActivityResumed tests the name with contains.
			if ((activity.getClass().getName().endsWith("AlipayLogin"))) {
				resumedActivity = new WeakReference<Activity>(activity);
				DevLogger.debug(TAG, "AlipayLogin.onActivityResumed");
				ClickableAreaMonitorHelper.onActivityResumed(activity);
			}
		}

		public void onActivityPaused(Activity activity) {
			if (activity.getClass().getName().endsWith("AlipayLogin")) {
				DevLogger.debug(TAG, "监测首页点击区域大小");
				ClickableAreaMonitorHelper.onActivityPaused(activity);
			}
		}

		public void onActivityDestroyed(Activity activity) {
		}

		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
	};

	static {
		// Runs on the class's first use and needs the launcher application context by then; with a
		// density of 3.0, 20dp gives minPix = 60px.
		Application application = LauncherApplicationAgent.getInstance()
				.getApplicationContext();
		metrics = application.getResources().getDisplayMetrics();
		map = new WeakHashMap<Activity, Runnable>();
		resumedActivity = null;
		minDp = 20;
		minPix = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, minDp, metrics);
	}

	/**
	 * A runnable is built only on an activity's first resume, because containsKey blocks
	 * rebuilding; its timestamp therefore dates from that first resume, not from later ones.
	 */
	public static void onActivityResumed(Activity activity) {
		if (opened) {
			if (activity.getClass().getName().contains("AlipayLogin")) {
				resumedActivity = new WeakReference<Activity>(activity);
			}

			// H5页面不加入监测
			if (!activity.getClass().getName().endsWith("H5Activity")
					&& !map.containsKey(activity)) {
				ViewGroup content = (ViewGroup) activity
						.findViewById(android.R.id.content);
				Runnable runnable = new MonitorRunnable(content,
						WoodpeckerUtil.getTopAppId(activity), activity.getClass()
								.getName(), activity.getTitle().toString());
				map.put(activity, runnable);
			}
		}
	}

	/**
	 * The AlipayLogin page is scanned 3000 ms after the pause, and the callbacks are then
	 * unregistered, so that page is checked once per watchMainActivity; other activities are
	 * scanned at once.
	 */
	public static void onActivityPaused(Activity activity) {
		if (opened) {
			Runnable runnable = map.get(activity);
			if (runnable != null) {
				if (activity.getClass().getName().endsWith("AlipayLogin")) {
					handler.postDelayed(runnable, 3000);
					stopWatchMainActivity();
				}else{
					handler.post(runnable);
				}
			}
		}
	}

	public static void onActivityDestory(Activity activity) {
		// handler is null after close(), so this check must come before removeCallbacks.
		if (handler == null || !opened || map.get(activity) == null) {
			return;
		}
		handler.removeCallbacks(map.get(activity));
	}

	/**
	 * Returns null only for a null group; recursive calls always receive non-null children, so
	 * their result can be read without a null check.
	 */
	public static List<View> getSmallClickAreaViews(ViewGroup viewGroup) {

		if (viewGroup == null)
			return null;

		List<View> childViews = new ArrayList<View>();

		// 检测 viewGroup 自身
		if (isPassCheck(viewGroup)) {
			return childViews;
		} else {
			// The group itself is tested too, since a clickable container can be undersized as
			// well.
			resolveSmallView(viewGroup, childViews);

			// 检测viewGroup的childView
			for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof ViewGroup) {
					List<View> findchild = getSmallClickAreaViews((ViewGroup) child);
					if (!findchild.isEmpty()) {
						childViews.addAll(findchild);
					}
				} else {
					resolveSmallView(child, childViews);
				}
			}
		}

		return childViews;
	}

	/**
	 * These composite widgets are exempt from the size rule.
	 */
	private static boolean isPassCheck(ViewGroup viewGroup) {
		if (viewGroup != null) {
			if (viewGroup instanceof APTitleBar || viewGroup instanceof DevTitleBar
					|| viewGroup instanceof APAbsTableView || viewGroup instanceof APInputBox
					|| viewGroup instanceof APSearchBar || viewGroup instanceof APCheckCodeHorizontalView
					|| viewGroup instanceof APCheckboxWithLinkText || viewGroup instanceof APBankCardListItemView) {
				return true;
			}
		}
		return false;
	}

	private static void resolveSmallView(View v, List<View> childViews) {
		if (isClickSmallView(v)) {
			childViews.add(v);
		}
	}

	/**
	 * Sizes are measured pixels compared against minPix; a view counts only when it is clickable,
	 * has a click listener, is shown, has both sides greater than 0, and has either side under the
	 * limit. For example, with minPix = 60, a 100x40 px view qualifies, while an unmeasured 0x0
	 * view never does.
	 */
	public static boolean isClickSmallView(View v) {
		if (v == null)
			return false;

		boolean isSmall = false;
		int height = v.getMeasuredHeight();
		int width = v.getMeasuredWidth();
		if (v.isClickable() && height > 0 && width > 0 && v.isShown() && v.hasOnClickListeners()
				&& ((height < minPix) || (width < minPix))) {
			isSmall = true;
		}
		return isSmall;

	}

	/**
	 * Calling open() again does nothing; the first call starts the worker thread and registers the
	 * callbacks.
	 */
	public static void open() {
		DevLogger.debug(TAG, "opened : " + opened);
		if (!opened) {
			opened = true;
			thread = new HandlerThread("woodpecker");
			thread.start();
			handler = new Handler(thread.getLooper());
			watchMainActivity();
		}
	}

	/**
	 * Pending scans are removed before the thread quits; unregistering the callbacks runs even
	 * when the helper was not opened.
	 */
	public static void close() {
		DevLogger.debug(TAG, "mdh_close");
		if (opened) {
			opened = false;
			if (!map.isEmpty()) {
				Collection<Runnable> collection = map.values();
				for (Runnable runnable : collection) {
					handler.removeCallbacks(runnable);
				}
			}
			thread.quit();
			thread = null;
			handler = null;
		}
		stopWatchMainActivity();
	}

	/** 
	 * 开始执行缺陷检查 并且获取结果上报
	 * @param views
	 * @param appid
	 * @param activityName
	 */
	public static void reportDefect(List<View> views, String appid, String activityName) {

		// Each view is handled on its own, and the catch blocks only log, so one failed lookup
		// does not stop the rest.
		for (View view : views) {
			try {
				String clickableComponent = DefectUtils.getResourcesName(view);
				// Views without a resource name cannot be told apart across runs, so they are
				// skipped.
				if (StringUtils.isBlank(clickableComponent)) {
					continue;
				}

				DevLogger.debug(TAG, "准备上报view : " + clickableComponent);

				//如果缺陷存在  则 重新指派 不存在 则 直接上报
				String defectTitle = String.format(CLICKAREA_DEFECT_TITLE, clickableComponent.hashCode());
				DefectResponse.DefectItem item = DefectUtils.getDefectItem(defectTitle);

				// 0 marks a role that has not been found yet.
				int assignerWorkNo = 0;
				int testerWorkNo = 0;

				String bundleName = DefectUtils.getBundleName(appid);
				// The DEV_ROLE member supplies the assigner and the TEST_ROLE member the tester; the
				// loop stops as soon as both are found.
				List<DefectResponse.ModuleRole> moduleRoles = DefectUtils.getModuleRoles(bundleName);
				if (!ListUtil.isEmpty(moduleRoles)) {
					for (DefectResponse.ModuleRole moduleRole : moduleRoles) {
						if (moduleRole.getRoleId() == DefectResponse.ModuleRole.DEV_ROLE) {
							assignerWorkNo = moduleRole.getWorkNo();
						}
						if (moduleRole.getRoleId() == DefectResponse.ModuleRole.TEST_ROLE) {
							testerWorkNo = moduleRole.getWorkNo();
						}

						if (assignerWorkNo != 0 && testerWorkNo != 0) {
							break;
						}
					}
				}

				// 如果找不到应背锅人 跳过上报
				if (assignerWorkNo == 0) {
					continue;
				}

				if (testerWorkNo == 0) {
					testerWorkNo = assignerWorkNo;

				}

				//第一次 创建
				if (item == null && !TextUtils.isEmpty(clickableComponent)) {
					String mapString = getCreateMapString(defectTitle, appid, activityName, view, clickableComponent,
							assignerWorkNo, testerWorkNo, bundleName);
					DefectUtils.createDefect(mapString);
					continue;
				}

				// A positive value means the running app version is newer than the release in
				// which the defect was created; otherwise an existing defect is left unchanged.
				int compare = DefectUtils.compareVersion(WoodpeckerUtil.getSimpleVersionName(), item.getCreateReleaseVersion());

				if (compare > 0) {

					// When the status is CLOSED or FIXED, the defect is moved to REOPEN; for any other
					// status, the assigner and tester are only replaced when one of them is the
					// default work number DefectBuilder.DEFAULT_NO.
					switch (item.getStatusId()) {
					//已解决&关闭
					case DefectResponse.CLOSED:
					case DefectResponse.FIXED:
						String statusMapString = DefectUtils.getUpdateMapString(item.getDefectId(), DefectResponse.REOPEN);
						// The encoded status parameters are appended directly after the fixed
						// query part.
						String url = "https://defect-tracker.example/api/rest?apiCode=defect.updateStatus&appKey="
								+ "YOUR_APP_KEY" + statusMapString;

						DefectUtils.defectApi(url);

						break;

					default:
						if (item.getAssignerWorkNo() == DefectBuilder.DEFAULT_NO || item.getTesterWorkNo() == DefectBuilder.DEFAULT_NO) {
							String updateMapString = DefectUtils.getUpdateAssignerOrTesterMapString(item.getDefectId(),
									assignerWorkNo, testerWorkNo);
							String assignerUrl = "https://defect-tracker.example/api/rest?apiCode=defect.updateAssignerOrTester"
									+ "&appKey=" + "YOUR_APP_KEY" + updateMapString;
							DefectUtils.defectApi(assignerUrl);
						}

						break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	@NonNull
	private static String getCreateMapString(String defectTitle, String appid, String activityName, View view,
			String clickableComponent, int assignerWorkNo, int testerWorkNo, String bundleName) {
		// The logged "30dp" text differs from the check, which uses minDp.
		DevLogger.debug(TAG, "点击区域小于30dp控件" + view.toString());
		String appIdStr;
		String bundleNameStr;
		String activityNameStr;
		String clickableComponentStr;
		String classStr;
		String heightStr;
		String widthStr;
		String boundsStr;
		String appVersionStr;
		String defectReasonInfo;
		Rect rect = new Rect();
		// Screen coordinates of the visible part, joined with the screen size, for example
		// "[10,20][50,60]/(1080,1920)".
		view.getGlobalVisibleRect(rect);
		String bounds = rect.toShortString() + "/(" + ClickableAreaMonitorHelper.metrics.widthPixels + ","
				+ ClickableAreaMonitorHelper.metrics.heightPixels + ")";
		// Converts pixels to dp and truncates: 90 px at density 3.0 gives 30dp, and 100 px gives
		// 33dp.
		int violatingHeight = (int) (view.getMeasuredHeight() / ClickableAreaMonitorHelper.metrics.density);
		int violatingWidth = (int) (view.getMeasuredWidth() / ClickableAreaMonitorHelper.metrics.density);
		String version = WoodpeckerUtil.getVersionName();
		appIdStr = "appId = " + appid;
		bundleNameStr = "<b>bundleName = " + bundleName + "</b>";
		activityNameStr = "<b>activityName = " + activityName + "</b>";
		clickableComponentStr = "<b>clickableComponent = " + clickableComponent + "</b>";
		classStr = "clazz = " + view.getClass().getName();
		heightStr = "height = " + violatingHeight + "dp";
		widthStr = "width = " + violatingWidth + "dp";
		boundsStr = "屏幕绝对坐标 bounds = " + bounds;
		appVersionStr = "appVersion = " + version;
		defectReasonInfo = "缺陷说明 = 可点击区域控件过小，目前标准为宽高不小于" + minDp + "dp";
		// The fields are joined with HTML line breaks to form the defect description.
		Map<String, String> paramsMap = DefectUtils.buildDefect(defectTitle, assignerWorkNo, testerWorkNo, version, appIdStr
				+ "<br/>" + bundleNameStr + "<br/>" + activityNameStr + "<br/>" + clickableComponentStr + "<br/>" + classStr + "<br/>" + heightStr + "<br/>" + widthStr + "<br/>" + boundsStr
				+ "<br/>" + appVersionStr + "<br/>" + defectReasonInfo
				+ "<br/>控件定位 = bundleName定位模块，activityName定位页面，clickableComponent定位控件");
		// The result is a query string that DefectUtils.createDefect sends.
		return DefectUtils.getQuery(paramsMap);
	}

	public static void watchMainActivity() {
		// Unregistering first keeps a repeated call from registering the callbacks twice, which
		// would deliver each event twice.
		stopWatchMainActivity();

		DevLogger.debug(TAG, "开始监测首页点击热区");
		Application application = LauncherApplicationAgent.getInstance().getApplicationContext();
		application.registerActivityLifecycleCallbacks(ClickableAreaMonitorHelper.lifecycleCallbacks);
	}

	public static void stopWatchMainActivity() {
		DevLogger.debug(TAG, "停止监测首页点击热区");
		Application application = LauncherApplicationAgent.getInstance().getApplicationContext();
		application.unregisterActivityLifecycleCallbacks(ClickableAreaMonitorHelper.lifecycleCallbacks);
	}

	/**
	 * The content view is held weakly, so a queued runnable does not keep a finished activity's
	 * view tree alive.
	 */
	public static class MonitorRunnable implements Runnable {
		public WeakReference<ViewGroup> content;
		public String appid;
		public String activityName;
		private String activityTitle;
		/**
		 * Set when the runnable is constructed, which is the activity's first resume.
		 */
		private long time = System.currentTimeMillis();

		public MonitorRunnable(ViewGroup content, String appid, String activityName, String activityTitle) {
			this.content = new WeakReference<ViewGroup>(content);
			this.appid = appid;
			this.activityName = activityName;
			this.activityTitle = activityTitle;
		}

		@Override
		public void run() {
			// 页面停留不足1秒则不检测
			if (System.currentTimeMillis() - time < 1000) {
				DevLogger.debug(TAG, "切换时间小于1s");
				return;
			}

			// This is null once the view tree has been collected, and then nothing is scanned.
			ViewGroup group = this.content.get();
			List<View> views;
			if (group != null && !(views = getSmallClickAreaViews(group)).isEmpty()) {
				if (views.size() > 1) {
					// Deduplication can shrink the list, which is why it is checked for emptiness
					// again below.
					ViewWapper.deduplicationView(views);
				}
				if (!views.isEmpty()) {
					reportDefect(views, appid, activityName);
					views.clear();
					DevLogger.debug(TAG, "avtivityTitle:" + this.activityTitle);
				}
			}
		}
	}
}
