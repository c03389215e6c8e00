/*
 * Static helpers for the Woodpecker developer tool that reach the host framework through the
 * LauncherApplicationAgent singleton to find the top activity and its micro-application, read app,
 * device and runtime details, and open H5 pages or schemes. Other helpers measure the screen,
 * resolve view ids to readable names, draw aligned text, pretty-print JSON and Bundles, and count
 * crash logs on external storage. The class holds no mutable state of its own. shouldDeactivation
 * combines a monkey-process scan, debug-mode checks and a content-provider setting in a fixed
 * order to decide whether the tool stays off. alertBackTrace pauses SmoothMonitor while its
 * message dialog is up.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.TextAlign;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.SmoothMonitor;
import com.alipay.mobile.common.info.DeviceInfo;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.alipay.mobile.framework.locale.LocaleHelper;
import com.alipay.mobile.framework.service.common.SchemeService;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.service.H5Service;
import com.mpaas.android.dev.helper.utils.CheckDebugModeUtils;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WoodpeckerUtil {

    /**
     * Log tag used by getFieldByReflect; the other helpers log under WoodpeckerConstants.TAG
     * instead.
     */
    public static final String TAG = "Woodpecker";

    public static File getExternalFilesDir(String type) {
        return LauncherApplicationAgent.getInstance().getApplicationContext().getExternalFilesDir(type);
    }

    /**
     * Counts up to two fixed crash files in the "crashlog" external dir, plus every file in
     * "mdap/upload" whose name ends with "_crash". For example, both fixed files and three upload
     * files give 5.
     */
    public static int getCrashLogFileNum() {
        int crashLogFileNum = 0;
        String crashFileMainName = "lastmaincrash.log";
        String crashFileOtherName = "lastothercrash.log";

        File externalFilesDir = getExternalFilesDir("crashlog");
        File crashFile = new File(externalFilesDir, crashFileMainName);
        if (crashFile.exists()) {
            crashLogFileNum++;
        }

        crashFile = new File(externalFilesDir, crashFileOtherName);
        if (crashFile.exists()) {
            crashLogFileNum++;
        }

        externalFilesDir = getExternalFilesDir("mdap/upload");
        // listFiles returns null when the directory can't be listed, which the check below turns
        // into a count of zero for this part.
        File[] files = externalFilesDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith("_crash");
            }
        });

        if (files != null) {
            crashLogFileNum += files.length;
        }

        return crashLogFileNum;
    }

    /**
     * Returns "" rather than null when the activity is null or has no owning application. Because
     * of that early return, the framework fallback in getActivityApplication is never reached from
     * here.
     */
    public static String getTopAppId(Activity activity) {
        if (activity == null) {
            return "";
        }
        // A non-null activity only yields an application if it is a BaseActivity or
        // BaseFragmentActivity; any other activity gives "".
        ActivityApplication topApp = getActivityApplication(activity);
        return topApp != null ? topApp.getAppId() : "";
    }

    public static String getTopAppId() {
        return getTopAppId(getTopActivity());
    }

    public static String getAlipayLanguage() {
        return LocaleHelper.getInstance().getAlipayLocaleDes();
    }

    /**
     * With an activity, the owner is read only from the activity itself. With null, the
     * framework's top application is used, falling back to the owner of the top activity if that
     * is still alive.
     */
    public static ActivityApplication getActivityApplication(Activity activity) {
        ActivityApplication app;
        if (activity != null)
            app = getActivityApplicationByActivity(activity);
        else {
            MicroApplicationContext microAppContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
            app = microAppContext.getTopApplication();

            WeakReference<Activity> activityRefer = microAppContext.getTopActivity();
            if (app == null && activityRefer != null && activityRefer.get() != null) {
                app = getActivityApplicationByActivity(activityRefer.get());
            }
        }
        return app;
    }

    /**
     * Returns null for activities of neither base type. If an activity passed both instanceof
     * checks, the BaseFragmentActivity result would win because it is assigned last.
     */
    private static ActivityApplication getActivityApplicationByActivity(Activity activity) {
        ActivityApplication app = null;
        if(activity instanceof BaseActivity) {
            app = ((BaseActivity) activity).getActivityApplication();
        }
        if(activity instanceof BaseFragmentActivity) {
            app = ((BaseFragmentActivity) activity).getActivityApplication();
        }
        return app;
    }

    /**
     * Starts app "20000067" with the URL under key "u" and the description under "dt". A blank URL
     * is replaced with "about:blank" so the page never gets an empty address.
     */
    public static void showWebView(MicroApplication microApplication  ,String desc,String url) {
        MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        Bundle bundle = new Bundle();
        bundle.putString("sb", "NO");
        bundle.putString("st", "YES");
        bundle.putString("u", StringUtils.isBlank(url) ? "about:blank" : url);
        bundle.putString("dt", desc);
        microApplicationContext.startApp("", "20000067", bundle);
    }

    /**
     * 获取App的版本号
     */
    public static String getVersionName() {
        // Stays null when the package lookup throws NameNotFoundException.
        String rt = null;
        try {
            LauncherApplicationAgent launcherAgent = LauncherApplicationAgent.getInstance();
            Application app = launcherAgent.getApplicationContext();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            rt = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return rt;
    }

    /**
     * 获取App的简要版本号，去掉最后一个'.'之后的部分
     */
    public static String getSimpleVersionName() {
        // Drops the segment after the last dot, so "10.1.2" becomes "10.1", while a name with no
        // dot is returned unchanged.
        String versionName = getVersionName();
        int lastDotPos = versionName.lastIndexOf(".");
        return lastDotPos < 0 ? versionName : versionName.substring(0, lastDotPos);
    }

    public static String getUserAgent() {
        return DeviceInfo.getInstance().getUserAgent();
    }

    public static String getSystemVersion() {
        return DeviceInfo.getInstance().getmSystemVersion();
    }

    public static String getVmVersion() {
        return System.getProperty("java.vm.version");
    }

    /**
     * System property whose value names the VM library; getCurrentRuntimeEnv maps the three
     * library names below to readable runtime names.
     */
    private static final String SELECT_RUNTIME_PROPERTY = "persist.sys.dalvik.vm.lib";
    private static final String LIB_DALVIK = "libdvm.so";
    private static final String LIB_ART = "libart.so";
    private static final String LIB_ART_D = "libartd.so";

    /**
     * Get the current selected runtime
     *
     * @return the current runtime name
     */
    public static CharSequence getCurrentRuntimeEnv() {
        // Failures are reported as descriptive strings in the return value rather than thrown, so
        // callers always get printable text.
        String runtime = "unknow";
        try {
            // SystemProperties is not public API, so the class and its static get(String, String)
            // are reached through reflection.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            try {
                Method get = systemProperties.getMethod(
                        "get", new Class[]{String.class, String.class});
                if (get == null) {
                    return "unknow";
                }
                try {
                    // The receiver passed to invoke is ignored because get is static. An unset
                    // property returns the default "Dalvik", and any value other than the three
                    // library names is passed through as it stands.
                    runtime = (String) get.invoke(systemProperties, SELECT_RUNTIME_PROPERTY,
                            /* Assuming default is */"Dalvik");
                    if (LIB_DALVIK.equals(runtime)) {
                        runtime = "Dalvik";
                    } else if (LIB_ART.equals(runtime)) {
                        runtime = "ART";
                    } else if (LIB_ART_D.equals(runtime)) {
                        runtime = "ART debug build";
                    }
                } catch (IllegalAccessException e) {
                    return "IllegalAccessException";
                } catch (IllegalArgumentException e) {
                    return "IllegalArgumentException";
                } catch (InvocationTargetException e) {
                    return "InvocationTargetException";
                }

            } catch (NoSuchMethodException e) {
                return "SystemProperties.get(String key, String def) method is not found";
            }

        } catch (ClassNotFoundException e) {
            return "SystemProperties class is not found";
        }
        return runtime;
    }

    public static ViewGroup getContentViewGroup(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * The first child of android.R.id.content is the root inflated by setContentView; null means
     * no content has been set.
     */
    public static View getContentLayoutRoot(Activity activity) {
        ViewGroup vg = getContentViewGroup(activity);
        return vg != null && vg.getChildCount() > 0 ? vg.getChildAt(0) : null;
    }

    /**
     * Produces text such as "TextView@1a2b3c", pairing the simple class name with the hex hash
     * code from hashCodeStr.
     */
    public static String simpleString(Object obj) {
        return obj.getClass().getSimpleName() + "@" +  hashCodeStr(obj);
    }

    public static String hashCodeStr(Object obj) {
        return Integer.toHexString(obj.hashCode());
    }

    /**
     * The resulting text also contains frames for the capture call and this helper itself, above
     * the caller's own frame.
     */
    public static String currentStackTrace() {
        return stackTraceToString(Thread.currentThread().getStackTrace());
    }

    /**
     * 把stackTrace转换成字符串，每行一个元素
     */
    public static String stackTraceToString(StackTraceElement[] stackTraces) {
        StringBuilder builder = new StringBuilder();
        // Null elements are skipped, and every kept frame ends with a newline, including the last.
        for (StackTraceElement steItem : stackTraces) {
            if (steItem != null) {
                builder.append(steItem.toString());
                builder.append('\n');
            }
        }
        return builder.toString();
    }

    /**
     * 利用反射获得某个变量
     *
     * @param object 要获得哪个变量的对象
     * @param fieldName 具体变量的名称
     *
     * @return 找到变量返回field，否则返回null
     */
    public static Field getFieldByReflect(Object object, String fieldName) {
        // getFields lists only public fields, including inherited ones, so a private or protected
        // field of the given name yields null. The first match by name is returned.
        if (object != null) {
            Class clz = object.getClass();
            try {
                Field[] fields = clz.getFields();
                if (fields == null) {
                    return null;
                }
                for (Field fd : fields) {
                    if (TextUtils.equals(fieldName, fd.getName())) {
                        return fd;
                    }
                }
            } catch (Exception ex) {
                DevLogger.warn(TAG, ex);
            }
        }
        return null;
    }

    public static String timestampToString(long timestamp) {
        // A new formatter is built on each call, using the default locale and time zone. The
        // pattern carries no year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd HH:mm:ss.SSS");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Resolves the id against this bundle's resources, not the host app's, so ids from this
     * module's R class work.
     */
    public static int getDimensionSize(int id) {
        return getBundleResources().getDimensionPixelSize(id);
    }

    /**
     * Installs LinkMovementMethod only when the view doesn't already have one and its links are
     * marked clickable, so an existing link movement method is kept.
     */
    public static void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if ((m == null || !(m instanceof LinkMovementMethod))) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * 获取object的String Id， 时间戳 + '@' + hashcode(16进制)
     *
     * @param obj 需要计算Id的object
     * @return id
     */
    public static String generateIdForObject(Object obj) {
        // Text such as "1234567890123@1a2b": the current epoch milliseconds, then the hex hash
        // code.
        return System.currentTimeMillis() + "@" + Integer.toHexString(obj.hashCode());
    }

    /**
     * Resources of the bundle named by WoodpeckerConstants.GROUPID; getDimensionSize and
     * getBundleDrawable both go through it.
     */
    public static Resources getBundleResources() {
        return LauncherApplicationAgent.getInstance().getBundleContext().getResourcesByBundle(WoodpeckerConstants.GROUPID);
    }

    public static Drawable getBundleDrawable(int id) {
        return getBundleResources().getDrawable(id);
    }

    /**
     * Returns null when the framework holds no reference or the referenced activity has been
     * collected.
     */
    public static Activity getTopActivity() {
        MicroApplicationContext microAppContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        WeakReference<Activity> activityRefer = microAppContext.getTopActivity();
        return activityRefer != null ? activityRefer.get() : null;
    }

    public static Application getApplicationContext() {
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    /**
     * 强制移除view在父view中的位置
     */
    public static void removeFromParent(View view) {
        // Assumes the parent is a ViewGroup, as it is for views attached inside a layout.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 把提示信息Alert给用户
     */
    public static void alertBackTrace(String msg) {
        try {
            // The monitor is paused before the dialog appears and resumed in the cancel listener,
            // or in the catch when the dialog fails. A dialog dismissed without cancelling leaves
            // it paused.
            SmoothMonitor.getInstance().pause();
            final View warningDlgContent = LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.msg_dialog, null, false);
            // getTopActivity() may hold no reference or a cleared one, and the dereference then
            // throws. The surrounding catch logs it and resumes the monitor.
            final Dialog warningDlg = new Dialog(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get());
            warningDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            warningDlg.setContentView(warningDlgContent);
            // A transparent window background lets the inflated layout's own background define the
            // dialog's look.
            warningDlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            warningDlg.setCancelable(true);
            warningDlg.setCanceledOnTouchOutside(true);
            // The message text goes into the msg_content view of the inflated msg_dialog layout.
            TextView textView = (TextView) warningDlgContent.findViewById(R.id.msg_content);
            textView.setText(msg);

            warningDlg.show();
            warningDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SmoothMonitor.getInstance().resume();
                }
            });
        } catch (Exception ex) {
            DevLogger.warn(WoodpeckerConstants.TAG, ex);
            SmoothMonitor.getInstance().resume();
        }
    }

    /*
    * 判断是否存在虚拟按键栏
    */
    @SuppressLint("NewApi")
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context)
                .hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap
                .deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * 获取虚拟按键的高度
     */

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // Looks up the framework's own "navigation_bar_height" dimension by name, since there is
        // no public constant for it.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        result = resources.getDimensionPixelOffset(resourceId);
        return result;
    }

    /**
     * 窗口高度，存在虚拟按键栏时减去其高度
     */
    public static int getShouldWindowHeight() {
        int height = getWindowHeight();
        if (checkDeviceHasNavigationBar(getApplicationContext())) {// 如果存在navagationBar  把高度减去
            height -= getNavigationBarHeight(getApplicationContext());
        }
        return height;
    }

    /**
     * Reads the application context's display metrics, so the value is the same whatever activity
     * is on top.
     */
    public static int getWindowHeight() {
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getWindowWidth() {
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取statusbar的高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name isn't found, and the height then stays 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void scrollToBottom(final ScrollView scrollView) {
        // Posting defers the scroll until after pending layout, when the child's full height is
        // known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public static void scrollToBottom(final ListView listView) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Selecting position count - 1 brings the last adapter item into view.
                listView.setSelection(listView.getAdapter().getCount() - 1);
            }
        });
    }

    /**
     * Returns the full "package:type/entry" resource name, or "" for non-positive ids or when the
     * lookup throws.
     */
    public static String getResourceStringById(Context ctx, int id) {
        String str = "";
        try {
            if (id > 0 && ctx.getResources() != null) {
                str = ctx.getResources().getResourceName(id);
            }
        } catch (Exception ex) {
            DevLogger.warn(WoodpeckerConstants.TAG, ex);
        }

        return str;
    }

    /**
     * 绘制水平/垂直对齐的文本
     * 垂直: 0x10 顶部对齐, 0x20 垂直居中, 0x08 底部对齐
     * 水平: 0x01 居中, 0x02 左对齐, 0x04 右对齐
     */
    public static void drawTextVAligned(Canvas canvas, Rect textBounds, String text, float x, float y, Paint paint, int alignFlag) {
        if (paint != null && !TextUtils.isEmpty(text)) {

            // Fills textBounds with the glyph box relative to the baseline at (0, 0), so top is
            // negative for text above the baseline.
            paint.getTextBounds(text, 0, text.length(), textBounds);

            //try best to keep the same as canvas.drawText()
            float posY = y;
            // Bits are tested in order top, center, bottom, so the first set bit wins. With bounds
            // top -20 and height 25: top gives y + 20, center gives y + 20 - 12 = y + 8 (integer
            // division), and bottom gives y - 5. With no vertical bit, y is used as the baseline.
            if ((alignFlag & TextAlign.V_TOP) > 0) {
                posY = y - textBounds.top;
            } else if ((alignFlag & TextAlign.V_CENTER) > 0) {
                posY = y - textBounds.top - textBounds.height() / 2;
            } else if ((alignFlag & TextAlign.V_BOTTOM) > 0) {
                posY = y - (textBounds.height() + textBounds.top);
            }

            // The chosen alignment stays set on the paint after the call. With no horizontal bit,
            // the paint keeps whatever alignment it already had.
            if ((alignFlag & TextAlign.H_CENTER) > 0) {
                paint.setTextAlign(Paint.Align.CENTER);
            } else if ((alignFlag & TextAlign.H_LEFT) > 0) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else if ((alignFlag & TextAlign.H_RIGHT) > 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
            }

            canvas.drawText(text, x, posY, paint);
        }
    }

    /**
     * 直接绘制text, createBound会增加每次create bounds，有一定开销，但不想重构代码的参考该使用该接口
     * @param canvas 画布
     * @param text 待绘制的String
     * @param x String开始绘制的x坐标
     * @param y String开始绘制的y坐标
     * @param paint 绘制呢退的Paint
     * @param alignFlag 该drawString的对齐Flag
     */
    public static void drawTextVAligned(Canvas canvas, String text, float x, float y, Paint paint, int alignFlag) {
        // Allocates a fresh Rect on each call; callers that draw often can pass their own Rect to
        // the other overload and reuse it.
        Rect textBounds = new Rect();
        drawTextVAligned(canvas, textBounds, text, x, y, paint, alignFlag);
    }

    /**
     * Re-indents with four spaces per level. When parsing fails the input is returned unchanged,
     * so the result is never null unless the input was.
     */
    public static String formatJsonString(String jsonStr) {
        String result = jsonStr;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            result = jsonObject.toString(4);
        } catch (Exception ex) {
            DevLogger.warn(WoodpeckerConstants.TAG, ex);
        }
        return result;
    }

    public static String formatJsonArrayString(String jsonStr) {
        String result = jsonStr;
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            result = jsonArray.toString(4);
        } catch (Exception ex) {
            DevLogger.warn(WoodpeckerConstants.TAG, ex);
        }
        return result;
    }

    /**
     * Returns "[null]" both for a null bundle and when building the JSON throws. Values go through
     * JSONObject.put, so a key whose value is null is left out.
     */
    public static String formatBundleString(Bundle bundle) {
        JSONObject jo = new JSONObject();
        if (bundle != null) {
            try {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    jo.put(key, bundle.get(key));
                }
                return jo.toString(4);
            } catch (Exception ex) {
                // do nothing
            }
        }
        return "[null]";
    }

    /**
     * 获取id，不带R.id前缀
     */
    public static String getViewId(View v) {
        String id = "";
        if (v == null) {
            return id;
        }

        if (v.getResources() != null && v.getId() > 0) {
            try {
                id = v.getResources().getResourceName(v.getId());
                if (!TextUtils.isEmpty(id)) {
                    int lastIndex = id.lastIndexOf('/');
                    if (lastIndex >= 0 && lastIndex < (id.length() - 1)) {
                        id = id.substring(lastIndex + 1);
                    }
                }
            } catch (Exception ex) {
                DevLogger.warn(WoodpeckerConstants.TAG, ex);
            }
        }
        return id;
    }

    /**
     * Same stripping as getViewId, but falls back to the view's simple class name when there is no
     * id or resources, the name is empty, or the lookup throws.
     */
    public static String getViewIdOrName(View v) {
        String id = "";
        if (v == null) {
            return id;
        }

        if (v.getResources() != null && v.getId() > 0) {
            try {
                id = v.getResources().getResourceName(v.getId());
                if (!TextUtils.isEmpty(id)) {
                    int lastIndex = id.lastIndexOf('/');
                    if (lastIndex >= 0 && lastIndex < (id.length() - 1)) {
                        id = id.substring(lastIndex + 1);
                    }
                } else {
                    id = v.getClass().getSimpleName();
                }
            } catch (Exception ex) {
                DevLogger.warn(WoodpeckerConstants.TAG, ex);
                id = v.getClass().getSimpleName();
            }
        } else {
            id = v.getClass().getSimpleName();
        }
        return id;
    }

    public static boolean isDoubleMeasure(View view) {
        // True for RelativeLayout and its subclasses only.
        return view instanceof RelativeLayout;
    }

    public static boolean isRunMonkey() {
        ActivityManager activityManager = (ActivityManager) WoodpeckerUtil.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        DevLogger.warn(WoodpeckerConstants.TAG, "running process: ");
        final String PROCESS_NAME = "com.android.commands.monkey";
        // A running process named "com.android.commands.monkey" means a monkey test is under way.
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (TextUtils.equals(PROCESS_NAME, processInfo.processName)) {
                DevLogger.warn(WoodpeckerConstants.TAG, "cellphone has " + PROCESS_NAME + " run, should deactivation woodpecker");
                return true;
            }
        }
        return false;
    }

    public static boolean shouldDeactivation() {
        boolean deactivation = false;
        // do/while(false) serves as a block that break can leave early. The first check that
        // decides the outcome ends it.
        do {
            // The monkey check comes first, so it switches the tool off even when the manifest
            // flag below would force it on.
            if (isRunMonkey()) {
                deactivation = true;
                // 正在monkey
                break;
            }

            // A forced start from the manifest flag skips both the debug-mode check and the
            // content-provider setting, leaving deactivation false.
            if (CheckDebugModeUtils.forceStartWithAndroidManifestFlagWithCached(LauncherApplicationAgent.getInstance().getApplicationContext())) {
                break;
            }

            if (!CheckDebugModeUtils.checkDebugMode(LauncherApplicationAgent.getInstance().getApplicationContext())) {
                deactivation = true;
                DevLogger.error(WoodpeckerConstants.TAG, "DevHelper disabled by release mode");
                break;
            }

            // Only "true" or "1" from the provider deactivates the tool. A missing row, an empty
            // value or any other text keeps the default "false".
            String woodpeckerDeactivationStr = WoodpeckerUtil.readSetting("content://com.alipay.setting/woodpecker_deactivation", "false");
            DevLogger.warn(WoodpeckerConstants.TAG, "contentprovider woodpecker_deactivation: " + woodpeckerDeactivationStr);

            if (TextUtils.equals("true", woodpeckerDeactivationStr) || TextUtils.equals("1", woodpeckerDeactivationStr)) {
                deactivation = true;
                DevLogger.warn(WoodpeckerConstants.TAG, "cellphone has content provider setting closed, should deactivation woodpecker");
            }
        } while(false);
        return deactivation;
    }


    /**
     * Reads the first column of the first row. A null cursor, no rows or an empty value all return
     * defaultValue, and the cursor is closed on each of these paths.
     */
    public static String readSetting(String urlStr, String defaultValue) {
        String resultValue = defaultValue;
        Context context = getApplicationContext();
        Cursor cursor = context.getContentResolver().query(Uri.parse(urlStr), null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String value = cursor.getString(0);
            cursor.close();
            if (!TextUtils.isEmpty(value)) {
                resultValue = value;
            }
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return resultValue;
    }

    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The "http" prefix also covers "https"; every other URL is treated as a scheme and handed
        // to SchemeService.
        if (url.startsWith("http")) {
            openH5(url);
        } else {
            openScheme(url);
        }
    }

    public static void openScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SchemeService schemeService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(SchemeService.class.getName());
        Uri uri;
        try {
            uri = Uri.parse(url);
            // Returns silently when the scheme service isn't registered, so an unknown service
            // leaves the URL unopened without error.
            if (uri == null || schemeService == null) {
                return;
            }
        } catch (Exception e) {
            DevLogger.error(WoodpeckerConstants.TAG, null, e);
            return;
        }
        schemeService.process(uri);
    }

    public static void openH5(String url){
        if (TextUtils.isEmpty(url)) {
            return;
        }
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        H5Service h5Service = context.findServiceByInterface(H5Service.class.getName());
        // The URL goes under key "u" in the params Bundle, and the page is started inside the top
        // running app. Nothing happens when H5Service isn't found.
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(new Bundle());
        h5Bundle.getParams().putString("u",url);
        if (h5Service != null){
            h5Service.startPage(LauncherApplicationAgent.getInstance().getMicroApplicationContext().findTopRunningApp(),h5Bundle);
        }
    }
}
