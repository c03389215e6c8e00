/*
 * Watches activity lifecycle events and, for each page, scans the content view tree for views that
 * screen readers cannot describe, then files each finding with a defect service. open() starts a
 * worker HandlerThread and registers lifecycle callbacks. A resume creates one MonitorRunnable per
 * activity, and a pause posts it to the worker. The runnable hops to the main thread to walk the
 * view tree through getNotSupportAccessabilityView, whose checks add or remove entries in one
 * shared view-to-message map, then hands that map back to the worker for deduplication and
 * reportDefect. Module owners and testers are looked up per bundle, and a defect already filed
 * under the same title is reopened or reassigned rather than created again.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.alipay.android.phone.devtool.devhelper.woodpecker.db.ViewInfo;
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
import com.alipay.mobile.mpass.badge.ui.BadgeView;
import com.mpaas.android.dev.helper.ui.DevTitleBar;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class AccessibilityCheckMonitorHelper {

	private static final String TAG = "AccessibilityCheckMonit";
	/**
	 * Gates every lifecycle entry point; set by open() and cleared by close().
	 */
	private static boolean opened = false;
	/**
	 * Worker handler and its thread; both are null until open() and again after close(), and
	 * lifecycle methods reach them only while opened is true.
	 */
	private static Handler handler;
	private static HandlerThread thread;
	/**
	 * Read once in the static block and reused for the pixel thresholds and for the dp sizes and
	 * screen size written into defect details.
	 */
	private static DisplayMetrics metrics = null;
	/**
	 * 控件最小的可用的高度,low于这个值就认为是修饰或者分割线
	 */
	private static int minViewPix;
	/**
	 * 图片的最小可用像素
	 */
	private static int minImagePix;
	/**
	 * The placeholder receives the hashCode of the view's resource name, so one resource name
	 * always yields the same title.
	 */
	public static final String ACCESSIBILITY_DEFECT_TITLE = "Android无障碍支持性检测(%s)";
	private static String WoodpeckerVersion = "1.0.3";
	/**
	 * Handler on the main looper, created on first use by postInMainThread when it is called off
	 * the main thread.
	 */
	private static Handler mainThreadHandler = null;

	static {
		// Thresholds are fixed once from the density at class load: at density 3.0, 16 dp gives
		// minImagePix 48 px and 8 dp gives minViewPix 24 px, and the int casts drop any fraction.
		Application application = LauncherApplicationAgent.getInstance().getApplicationContext();
		metrics = application.getResources().getDisplayMetrics();
		minImagePix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, metrics);
		minViewPix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, metrics);
	}

	// 每个页面对应的检测任务
	private static WeakHashMap<Activity, Runnable> map = new WeakHashMap<>();
	/**
	 * Last resumed activity whose class name matches AlipayLogin, held weakly so the page can
	 * still be collected; set both here and by the lifecycle callbacks.
	 */
	public static WeakReference<Activity> resumedActivity = null;

	/**
	 * Does nothing unless open() ran. Each activity gets one MonitorRunnable on its first resume,
	 * and later resumes keep it, so its creation time stays that of the first resume. Class names
	 * ending in H5Activity are never scanned.
	 */
	public static void onActivityResumed(final Activity activity) {
		if (opened) {
			// The test here is contains, so any class name holding AlipayLogin is recorded, not
			// only names ending with it.
			if (activity.getClass().getName().contains("AlipayLogin")) {
				resumedActivity = new WeakReference<Activity>(activity);
			}
			if (!activity.getClass().getName().endsWith("H5Activity") && !map.containsKey(activity)) {
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				Runnable r = new MonitorRunnable(content, WoodpeckerUtil.getTopAppId(activity), activity.getClass().getName(), activity.getTitle().toString());
				// The WeakHashMap key lets the entry go once the activity is collected; close()
				// does not clear the map, so after a reopen a known activity reuses its old
				// runnable.
				map.put(activity, r);
			}
		}
	}

	/**
	 * An appId containing one of four fixed IDs is reported under a fixed widget class name, and
	 * any other appId keeps the activity class. The stored runnable is then refreshed with that
	 * name, the appId and the content view present now rather than at resume, and the one-argument
	 * overload does the posting.
	 */
	public static void onActivityPaused(final Activity activity, String appId) {
		String className;
		if (appId.contains("20000002")) {
			className = "com.alipay.android.phone.home.widget.HomeWidgetGroup";
		} else if (appId.contains("20000238")) {
			className = "com.alipay.android.phone.discovery.o2ohome.O2oWidgetGroup";
		} else if (appId.contains("20000217")) {
			className = "com.alipay.mobile.socialwidget.ui.SocialHomePage";
		} else if (appId.contains("20000004")) {
			className = "com.alipay.android.widgets.asset.AssetWidgetGroup";
		} else {
			className = activity.getClass().getName();
		}
		// The cast holds because onActivityResumed only stores MonitorRunnable instances; null
		// means the activity was not resumed while open, or is an H5Activity.
		MonitorRunnable r = (MonitorRunnable) map.get(activity);
		if (r != null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			r.activityName = className;
			r.appid = appId;
			r.content = new WeakReference<>(content);
		}
		onActivityPaused(activity);
	}

	/**
	 * Pages whose class name ends in AlipayLogin are checked after a 1000 ms delay, and the
	 * lifecycle watch stops after that first post. All other pages are posted to the worker thread
	 * at once.
	 */
	public static void onActivityPaused(Activity activity) {
		if (opened) {
			Runnable r = map.get(activity);
			if (r != null) {
				if (activity.getClass().getName().endsWith("AlipayLogin")) {
					handler.postDelayed(r, 1000);
					DevLogger.debug(TAG, "无障碍支持性检测");
					stopWatchMainActivity();
				} else {
					// Posted to run at once, but MonitorRunnable itself drops any run that starts
					// less than 1000 ms after it was created.
					handler.post(r);
				}
			}
		}
	}

	/**
	 * Removes only pending posts of the activity's runnable; a scan already running still
	 * finishes, and the map entry stays until the activity is collected.
	 */
	public static void onActivityDestory(Activity activity) {
		if (handler != null && opened && map.get(activity) != null) {
			handler.removeCallbacks(map.get(activity));
		}
	}

	/**
	 * True only for an ImageView whose measured width and height both exceed minImagePix: with
	 * minImagePix 48, a 48x48 px image fails and a 49x49 px one passes.
	 */
	private static boolean checkImageView(View view) {

		if (view != null && view instanceof ImageView) {
			int height = view.getMeasuredHeight();
			int width = view.getMeasuredWidth();

			return height > minImagePix && width > minImagePix;

		}
		return false;
	}

	/**
	 * 对于ListView,RecyclerView的子控件,高或宽等于父控件且另一边不超过minViewPix时才认为是分割线
	 * 
	 * @param view
	 * @return
	 */
	private static boolean checkDecoration(View view) {

		// Both sides of the non-short-circuit or are evaluated. Example with minViewPix 24: a
		// 1080x2 px child of a 1080 px wide ListView is a decoration, while a 1000x2 px child is
		// not, because its width differs from the parent's.
		boolean isDecoration = false;
		if (view != null) {
			// A null parent fails both instanceof tests and leaves the result false.
			View parent = (View) view.getParent();

			if (parent instanceof ListView || parent instanceof RecyclerView) {
				int height = view.getMeasuredHeight();
				int width = view.getMeasuredWidth();
				isDecoration = (height == parent.getMeasuredHeight() && width <= minViewPix) | (height <= minViewPix && width == parent.getMeasuredWidth());
			}
		}
		return isDecoration;
	}

	/**
	 * 运行主产品的时候需要进行无障碍检测
	 * 
	 * @param content
	 *            主产品中页面的ContentView
	 */
	public static ConcurrentHashMap<View, String> getNotSupportAccessabilityView(ViewGroup content) {

		// Returns null only for a null root; the recursive calls below always pass a non-null
		// group, so childList is never null.
		if (content == null) {
			return null;
		}

		// 绑定defect-view
		ConcurrentHashMap<View, String> list = new ConcurrentHashMap<>();
		// The group itself is checked first, then each child. Groups other than BadgeView are
		// recursed into, while leaves and BadgeView groups go straight to resolveNotSupportView,
		// which skips BadgeView, so nothing inside a badge is checked.
		resolveNotSupportView(content, list);
		for (int i = 0, count = content.getChildCount(); i < count; i++) {
			View widget = content.getChildAt(i);
			if (widget != null) {
				if (!(widget instanceof BadgeView) && widget instanceof ViewGroup) {
					ConcurrentHashMap<View, String> childList = getNotSupportAccessabilityView((ViewGroup) widget);
					if (!childList.isEmpty()) {
						list.putAll(childList);
					}
				} else {
					resolveNotSupportView(widget, list);
				}
			}
		}
		return list;
	}

	/**
	 * Reads the private View field mAccessibilityDelegate by reflection; returns null when the
	 * field cannot be found or read, as well as when no delegate is set.
	 */
	public static View.AccessibilityDelegate getAccessibilityDelegate(View v) {
		if (v == null) {
			return null;
		}
		Field mAccessibilityDelegateField;
		try {
			mAccessibilityDelegateField = View.class.getDeclaredField("mAccessibilityDelegate");
			mAccessibilityDelegateField.setAccessible(true);
		} catch (Throwable t) {
			DevLogger.debug(WoodpeckerConstants.TAG, "CD-Cannot find mAccessibilityDelegate");
			return null;
		}

		try {
			return (View.AccessibilityDelegate) mAccessibilityDelegateField.get(v);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * True when the group is an instance of any of the eight listed widget types; null gives
	 * false.
	 */
	private static boolean isPassCheck(ViewGroup content) {
		if (content == null) {
			return false;
		}

		boolean pass = false;
		pass |= content instanceof APTitleBar;
		pass |= content instanceof DevTitleBar;
		pass |= content instanceof APAbsTableView;
		pass |= content instanceof APInputBox;
		pass |= content instanceof APSearchBar;
		pass |= content instanceof APCheckCodeHorizontalView;
		pass |= content instanceof APCheckboxWithLinkText;
		pass |= content instanceof APBankCardListItemView;

		return pass;
	}

	/**
	 * Returns true, meaning skip, for null and for any BadgeView, ListView or TabHost, subclasses
	 * included.
	 */
	private static boolean isPassCheckAccessibility(View content) {
		if (content == null) {
			return true;
		}

		boolean pass = false;
		pass |= content instanceof BadgeView;
		pass |= content instanceof ListView;
		pass |= content instanceof TabHost;

		return pass;
	}

	/**
	 * Flags a Button only when both its text and its content description are null; an empty but
	 * non-null text does not count as missing.
	 */
	private static void checkButtonAccessibility(View content, ConcurrentHashMap<View, String> list) {
		if (content instanceof Button && ((Button) content).getText() == null && content.getContentDescription() == null) {
			String errorInfo = "Error:按钮没有设置Text并且ContentDescription为空.";
			list.put(content, errorInfo);
			DevLogger.debug(WoodpeckerConstants.TAG, "CD-Button:" + DefectUtils.getResourcesName(content));
		}
	}

	/**
	 * All three conditions must hold: large enough per checkImageView, focusable by viewInfo or by
	 * the view itself, and no content description. Then an image with no TextView beside it is an
	 * error, and with a TextView it is an error only when viewInfo counts more than one
	 * undescribed image, for example two icons sharing one label.
	 */
	private static void checkImageViewAccessibility(View content, ConcurrentHashMap<View, String> list, boolean isContainTextView, ViewInfo viewInfo) {
		if (content == null || !(content instanceof ImageView)) {
			return;
		}

		boolean undescribed = true;
		undescribed &= checkImageView(content);
		undescribed &= viewInfo.focusable || content.isFocusable();
		undescribed &= content.getContentDescription() == null;
		if (undescribed) {
			if (!isContainTextView) {
				String errorInfo = "Error:图片不支持无障碍服务,ImageView的ContentDescription为空,并且没有对应TextView描述";
				list.put(content, errorInfo);
				DevLogger.debug(WoodpeckerConstants.TAG, "CD-ImageView:" + DefectUtils.getResourcesName(content));
			} else if (viewInfo.iImageViewNoDescription > 1) {
				String errorInfo = "Error:图片不支持无障碍服务,有多个ImageView的ContentDescription为空,并且共用TextView描述";
				list.put(content, errorInfo);
				DevLogger.debug(WoodpeckerConstants.TAG, "CD-ImageView:" + DefectUtils.getResourcesName(content) + " " + viewInfo.iImageViewNoDescription);
			}
		}
	}

	/**
	 * Any content description containing a brace is flagged, overwriting an earlier message stored
	 * for the same view.
	 */
	private static void checkErrorContentDescription(View content, ConcurrentHashMap<View, String> list) {
		if (content == null) {
			return;
		}
		if (content.getContentDescription() != null && content.getContentDescription().toString().contains("{")) {
			String errorInfo = "Error:图片ContentDescription属性设置错误,请检查是否被埋点功能占用.";
			DevLogger.debug(WoodpeckerConstants.TAG, "CD-ImageView:ContentDescription被占用" + DefectUtils.getResourcesName(content));
			list.put(content, errorInfo);
		}
	}

	/**
	 * Views not important for accessibility are skipped, as are views without a delegate. With a
	 * delegate, its node info decides: a non-group view whose delegate leaves the description null
	 * is flagged, and any other outcome removes the view from the map, clearing findings of
	 * earlier checks. An exception from the delegate changes nothing.
	 */
	private static void checkEmptyAccessibilityDelegate(View view, ConcurrentHashMap<View, String> list) {
		if (view == null) {
			return;
		}

		if (!ViewAccessibilityUtils.isImportantForAccessibility(view)) {
			return;
		}

		// The delegate is queried on the main thread because onInitializeAccessibilityNodeInfo
		// touches view state. The scan itself runs there, so this check runs in its turn, between
		// the checks before and after it.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				View.AccessibilityDelegate delegate = getAccessibilityDelegate(view);
				if (delegate != null) {
					// The node comes from a pool and is recycled on each path after it is
					// obtained, including the exception path.
					AccessibilityNodeInfo nodeInfo = AccessibilityNodeInfo.obtain();
					try {
						delegate.onInitializeAccessibilityNodeInfo(view, nodeInfo);
					} catch (Exception e) {
						DevLogger.error(WoodpeckerConstants.TAG, e.toString());
						nodeInfo.recycle();
						return;
					}

					if (!(view instanceof ViewGroup) && nodeInfo.getContentDescription() == null) {
						String errorInfo = "Warning:View设置了一个AccessibilityDelegate空代理,请实现其中的方法";
						list.put(view, errorInfo);
					} else {
						list.remove(view);
						DevLogger.debug(WoodpeckerConstants.TAG, "CD-NodeInfoContentDescription:" + nodeInfo.getContentDescription());
					}
					nodeInfo.recycle();
				}
			}
		};
		postInMainThread(r);
	}

	/**
	 * Runs the task inline on the main thread, so callers there see its effects before returning;
	 * from any other thread it is queued, and a failing post is logged and the task dropped.
	 */
	private static void postInMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
			return;
		}
		if (mainThreadHandler == null) {
			mainThreadHandler = new Handler(LauncherApplicationAgent.getInstance().getApplicationContext().getMainLooper());
		}
		try {
			mainThreadHandler.post(r);
		} catch (Exception e) {
			DevLogger.error(WoodpeckerConstants.TAG, "PostInMainThreadError:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Asks the view itself for its node info. A description that is present and does not start
	 * with a brace removes the view's entry, while an absent or brace-led one leaves it. An
	 * exception also removes the entry, so a view whose node info cannot be built is not reported.
	 */
	private static void checkViewNodeInfo(final View content, final ConcurrentHashMap<View, String> list) {
		if (content == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {

				try {
					AccessibilityNodeInfo nodeInfo = AccessibilityNodeInfo.obtain();
					content.onInitializeAccessibilityNodeInfo(nodeInfo); // 这里可能抛异常
					CharSequence contentDescription = nodeInfo.getContentDescription();
					if (contentDescription != null && !contentDescription.toString().startsWith("{")) {
						if (list != null) {
							list.remove(content);
						}
					}
				} catch (Exception e) {
					DevLogger.error(WoodpeckerConstants.TAG, "PostInMainThreadError:" + e.getLocalizedMessage() + " " + DefectUtils.getResourcesName(content));
					list.remove(content);
				}
			}
		};
		postInMainThread(r);
	}

	/**
	 * Flags a thin list divider per checkDecoration only while its importance is AUTO or YES; a
	 * view set to NO or NO_HIDE_DESCENDANTS is not added on later scans.
	 */
	private static void checkItemDecoration(View content, ConcurrentHashMap<View, String> list) {
		if (content == null) {
			return;
		}

		boolean isDecoration = true;
		isDecoration &= checkDecoration(content);
		isDecoration &= ViewCompat.getImportantForAccessibility(content) == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO || ViewCompat.getImportantForAccessibility(content) == View.IMPORTANT_FOR_ACCESSIBILITY_YES;
		if (isDecoration) {
			String errorInfo = "Warning:View过小,检查View是否为分隔线之类的无意义View,设置其importantForAccessibility为IMPORTANT_FOR_ACCESSIBILITY_NO或IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS";
			list.put(content, errorInfo);
			DevLogger.debug(WoodpeckerConstants.TAG, "CD-SmallView:" + DefectUtils.getResourcesName(content));

		}
	}

	/**
	 * Views without an id, not visible to the user or not important for accessibility are skipped.
	 * Others are flagged when they have no speakable text and checkAloneView returns false.
	 */
	private static void checkView(View content, ConcurrentHashMap<View, String> list) {
		if (content == null) {
			return;
		}
		boolean skip = false;
		skip |= content.getId() == View.NO_ID;
		skip |= !ViewAccessibilityUtils.isVisibleToUser(content);
		skip |= !ViewAccessibilityUtils.isImportantForAccessibility(content);
		if (!skip && AccessibilityCheckUtils.getSpeakableTextForView(content).length() == 0 && !ViewAccessibilityUtils.checkAloneView(content)) {
			String errorInfo = "Error:View可点击or可得到焦点,但未设置文字描述";
			list.put(content, errorInfo);
			DevLogger.debug(WoodpeckerConstants.TAG, "CD-View:" + DefectUtils.getResourcesName(content));
		}
	}

	/**
	 * ListView, GridView and RecyclerView count; no other container does.
	 */
	private static boolean isListView(View content) {
		return content != null && (content instanceof ListView || content instanceof GridView || content instanceof RecyclerView);
	}

	/**
	 * Flags the list itself, not the child, at the first child that has speakable text but no
	 * accessibility action, and stops there. When no child matches, any earlier entry for the list
	 * is removed.
	 */
	private static void checkListView(View content, ConcurrentHashMap<View, String> list) {
		if (content == null || !isListView(content)) {
			return;
		}

		ViewGroup viewGroup = (ViewGroup) content;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View childView = viewGroup.getChildAt(i);
			if (!ViewAccessibilityUtils.isActionableForAccessibility(childView) && AccessibilityCheckUtils.getSpeakableTextForView(childView).length() != 0) {
				String errorInfo = "Warning:ListView中包括无点击事件的item,ListView得到焦点时将会全部读出这些item,影响用户体验";
				list.put(content, errorInfo);
				return;
			}
		}
		list.remove(content);
	}

	/**
	 * Order matters because all checks share one map keyed by view, and later ones overwrite or
	 * remove what earlier ones set. On the main thread, checkItemDecoration runs last and can
	 * still flag a view that checkViewNodeInfo has just cleared.
	 */
	private static void resolveNotSupportView(View content, ConcurrentHashMap<View, String> list) {

		if (content == null) {
			return;
		}

		if (isPassCheckAccessibility(content)) {
			return;
		}

		checkView(content, list);
		checkErrorContentDescription(content, list);
		checkEmptyAccessibilityDelegate(content, list);
		checkViewNodeInfo(content, list);
		checkItemDecoration(content, list);
	}

	/**
	 * One page's scan request. activityName, appid and content are public so onActivityPaused can
	 * refresh them before each post, while time is fixed at construction and never updated, so
	 * only runs within a second of the first resume are dropped.
	 */
	public static class MonitorRunnable implements Runnable {

		public WeakReference<ViewGroup> content;
		public String appid;
		public String activityName;
		private String activityTitle;
		private long time;

		public MonitorRunnable(ViewGroup content, String appid, String activityName, String activityTitle) {
			this.time = System.currentTimeMillis();
			this.content = new WeakReference<>(content);
			this.appid = appid;
			this.activityName = activityName;
			this.activityTitle = activityTitle;
		}

		@Override
		public void run() {
			// 判断时间间隔 1s
            if (System.currentTimeMillis() - time < 1000) {
				// Example: created at a resume at t=0 and posted by a pause at t=600 ms, the run
				// sees 600 < 1000 and returns, so that pause produces no report.
				DevLogger.debug(WoodpeckerConstants.TAG, "切换时间小于1s");
                return;
            }
			// The content view is held weakly, so a page already collected is skipped without a
			// scan.
			final ViewGroup contentView = content.get();
			if (contentView != null) {
				// The view tree is scanned on the main thread, where every check runs in turn; the
				// defects are filed back on this worker thread.
				final Handler worker = new Handler(Looper.myLooper());
				postInMainThread(new Runnable() {
					@Override
					public void run() {
						// The map is new for each scan and is shared only between this main-thread
						// step and the worker step below.
						final ConcurrentHashMap<View, String> list = getNotSupportAccessabilityView(contentView);
						worker.post(new Runnable() {
							@Override
							public void run() {
								try {
									// The map's key set cannot take the views back, so a copy is
									// deduplicated and the map keeps only the views left in it.
									List<View> kept = new ArrayList<>(list.keySet());
									ViewWapper.deduplicationView(kept);
									list.keySet().retainAll(kept);
									reportDefect(list, appid, activityName);
									// Clearing drops the map's strong references to the scanned
									// views.
									list.clear();
								} catch (Exception e) {
									DevLogger.error(WoodpeckerConstants.TAG, e.getLocalizedMessage());
								}
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Does nothing while already open. The handler is built from the started thread's looper, so
	 * start must come before getLooper, and watchMainActivity then registers the lifecycle
	 * callbacks.
	 */
	public static void open() {
		if (!opened) {
			opened = true;
			thread = new HandlerThread("woodpecker");
			thread.start();
			handler = new Handler(thread.getLooper());
			watchMainActivity();
		}
	}

	/**
	 * Removes pending posts of every stored runnable before quitting the thread, then nulls both
	 * fields so lifecycle calls, gated by opened, no longer reach them.
	 */
	public static void close() {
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
		// The callbacks are unregistered even when the helper was not open.
		stopWatchMainActivity();
	}

	/**
	 * Deduplicates by view id: of several views sharing an id, only the last one iterated is
	 * reported, and all views without an id share NO_ID and collapse into one. Each remaining view
	 * with a non-blank resource name is looked up by its title, so the same name maps to the same
	 * defect on every scan.
	 */
	private static void reportDefect(ConcurrentHashMap<View, String> list, String appid, String activityName) {
		if (list.isEmpty()) {
			return;
		}
		// 去重,防止重复覆盖
		HashMap<Integer, View> viewsById = new HashMap<>();
		Set<View> viewSet = list.keySet();
		Iterator<View> iterator = viewSet.iterator();
		while (iterator.hasNext()) {
			View view = iterator.next();
			viewsById.put(view.getId(), view);
		}
		Set<Integer> keys = viewsById.keySet();
		Iterator<Integer> keysiterator = keys.iterator();
		while (keysiterator.hasNext()) {
			Integer key = keysiterator.next();
			View view = viewsById.get(key);
			if (view != null) {
				String viewName = DefectUtils.getResourcesName(view);
				DevLogger.debug(TAG, "准备上报view : " + viewName);
				String errorInfo = list.get(view);
				if (!StringUtils.isBlank(viewName)) {
					try {
						String title = String.format(ACCESSIBILITY_DEFECT_TITLE, viewName.hashCode());
						// 1.检查Defect是否存在
						DefectResponse.DefectItem item = DefectUtils.getDefectItem(title);
						// Zero stands for not yet found; a role whose work number is zero cannot
						// be told apart from a missing role.
						int assignWorkNo = 0;
						int testWorkNo = 0;
						String bundleName = DefectUtils.getBundleName(appid);

						List<DefectResponse.ModuleRole> moduleRoles = DefectUtils.getModuleRoles(bundleName);
						if (!ListUtil.isEmpty(moduleRoles)) {
							for (DefectResponse.ModuleRole moduleRole : moduleRoles) {
								// The OWER_ROLE member supplies the assignee and the TEST_ROLE member
								// the tester. The tester falls back to the assignee.
								if (moduleRole.getRoleId() == DefectResponse.ModuleRole.OWER_ROLE) {
									assignWorkNo = moduleRole.getWorkNo();
								}

								if (moduleRole.getRoleId() == DefectResponse.ModuleRole.TEST_ROLE) {
									testWorkNo = moduleRole.getWorkNo();
								}
								if (assignWorkNo != 0 && testWorkNo != 0) {
									break;
								}
							}
						}

						// Returning here ends the whole method, so views later in the iteration
						// are not reported in this pass either.
						if (assignWorkNo == 0) {
							return;
						}
						// Example: roles holding only an owner with work number 500 leave
						// assignWorkNo 500 and testWorkNo 0, so the tester becomes 500 as well.
						if (testWorkNo == 0) {
							testWorkNo = assignWorkNo;
						}
						// viewName was already checked as non-blank, so a missing item alone
						// selects creation, and in the other branch item is non-null.
						if (item == null && !TextUtils.isEmpty(viewName)) {
							// 2.不存在,创建Defect
							String query = getCreateMapString(title, list, appid, activityName, view, viewName, errorInfo, assignWorkNo, testWorkNo, bundleName);
							DefectUtils.createDefect(query);
						} else {
							// 3.已存在,则更新
							final int result = DefectUtils.compareVersion(WoodpeckerUtil.getSimpleVersionName(), item.getCreateReleaseVersion());

							// The existing defect is touched only when the current version is
							// newer than its creation version. FIXED and CLOSED move to REOPEN.
							// Otherwise only the placeholder people are reassigned.
							if (result > 0) {
								String updateUrl = null;
								switch (item.getStatusId()) {
								case DefectResponse.FIXED:
								case DefectResponse.CLOSED:
									String param = DefectUtils.getUpdateMapString(item.getDefectId(), DefectResponse.REOPEN);
									updateUrl = "https://defects.example/api/rest?apiCode=defect.updateStatus&appKey=YOUR_APP_KEY" + param;
									DefectUtils.defectApi(updateUrl);
									break;
								default:
									// 负责人或测试人为193721时,更新为模块的负责人和测试人
									if (item.getAssignerWorkNo() == DefectBuilder.DEFAULT_NO || item.getTesterWorkNo() == DefectBuilder.DEFAULT_NO) {
										String updateparam = DefectUtils.getUpdateAssignerOrTesterMapString(item.getDefectId(), assignWorkNo, testWorkNo);
										updateUrl = "https://defects.example/api/rest?apiCode=defect.updateAssignerOrTester&appKey=YOUR_APP_KEY" + updateparam;
										DefectUtils.defectApi(updateUrl);
									}
									break;
								}
							}
						}
					} catch (ExecutionException e) {
						// Only these two exception types are caught here; any other exception
						// leaves reportDefect and is logged by the worker task in MonitorRunnable.
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}

		}
	}

	/**
	 * Builds the detail body as HTML fragments joined with line breaks. Example at density 3.0: a
	 * view measured at 144x360 px is written as height 48dp and width 120dp, and bounds hold the
	 * view's global rectangle in short form followed by the screen size in pixels.
	 */
	@NonNull
	private static String getCreateMapString(String title, ConcurrentHashMap<View, String> list, String appid, String activityName, View view, String viewName, String errorInfo,
			int assignWorkNo, int testWorkNo, String bundleName) {
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		String bounds = r.toShortString() + "/(" + metrics.widthPixels + "," + metrics.heightPixels + ")";

		int visibleHeight = (int) (view.getMeasuredHeight() / metrics.density);
		int visibleWidth = (int) (view.getMeasuredWidth() / metrics.density);
		String version = WoodpeckerUtil.getVersionName();
		String appId = "appId = " + appid;
		String mBundleNameInDetail = "<b>bundleName = " + bundleName + "</b>";
		String mActivityNameInDetail = "<b>activityName = " + activityName + "</b>";
		String clickableComponent = "<b>clickableComponent = " + viewName + "</b>";
		String viewClassName = "clazz = " + view.getClass().getName();
		String height = "height = " + visibleHeight + "dp";
		String width = "width = " + visibleWidth + "dp";
		String info = "info = " + list.get(view);
		// Takes the message text before its first colon, such as Error or Warning; every message
		// stored by the checks contains a colon, as this requires.
		String level = "level = " + errorInfo.substring(0, errorInfo.indexOf(':'));
		String screenBounds = "屏幕绝对坐标 bounds = " + bounds;
		String appVersion = "appVersion = " + version;
		String explain = "缺陷说明 = 检测内容1.检查contentDescription是否被占用，2.检查view是否有空代理，3.检查分隔线View<br/>控件定位 = bundleName定位模块，activityName定位页面，clickableComponent定位控件";
		String detail = appId + "<br/>" + mBundleNameInDetail + "<br/>" + mActivityNameInDetail + "<br/>" + clickableComponent + "<br/>" + viewClassName + "<br/>" + height + "<br/>" + width + "<br/>" + info + "<br/>" + level + "<br/>" + screenBounds + "<br/>" + appVersion + "<br/>" + explain;

		Map<String, String> createMap = DefectUtils.buildDefect(title, assignWorkNo, testWorkNo, version, detail);
		return DefectUtils.getQuery(createMap);
	}

	/**
	 * 生成Multipart参数
	 *
	 * @param buffer
	 *            buffer
	 * @param name
	 *            参数名称
	 * @param value
	 *            参数值
	 * @param contentType
	 *            参数类型
	 */
	public static void addMultipartData(StringBuffer buffer, String name, String value, String contentType, String boundary) {
		String LINE_END = "\r\n";
		buffer.append(boundary);
		buffer.append("Content-Disposition: form-data; name=\"").append(name).append("\";").append(LINE_END);
		buffer.append("Content-Type: ").append(contentType).append("; charset=utf-8").append(LINE_END).append(LINE_END);
		buffer.append(value);
		buffer.append(LINE_END);

	}

	/**
	 * Only pages whose class name ends in AlipayLogin are forwarded, and every other lifecycle
	 * event is ignored. Registered by open(), these callbacks are removed by the pause path once
	 * it posts the delayed scan.
	 */
	private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			if (activity.getClass().getName().endsWith("AlipayLogin")) {
				resumedActivity = new WeakReference<Activity>(activity);
				DevLogger.debug(WoodpeckerConstants.TAG, "AlipayLogin.onActivityResumed");
				AccessibilityCheckMonitorHelper.onActivityResumed(activity);
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (activity.getClass().getName().endsWith("AlipayLogin")) {
				DevLogger.debug(WoodpeckerConstants.TAG, "监测首页点击区域大小");
				AccessibilityCheckMonitorHelper.onActivityPaused(activity);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	};

	/**
	 * Unregisters first, so repeated calls never leave the callbacks registered twice, which would
	 * forward each event twice.
	 */
	public static void watchMainActivity() {
		stopWatchMainActivity();
		DevLogger.debug(WoodpeckerConstants.TAG, "开始监测首页点击热区");
		Application applicationContext = LauncherApplicationAgent.getInstance().getApplicationContext();
		applicationContext.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	/**
	 * Removing callbacks that are not registered has no effect, so this can be called at any time.
	 */
	public static void stopWatchMainActivity() {
		DevLogger.debug(WoodpeckerConstants.TAG, "停止监测首页点击热区");
		Application applicationContext = LauncherApplicationAgent.getInstance().getApplicationContext();
		applicationContext.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
	}
}
