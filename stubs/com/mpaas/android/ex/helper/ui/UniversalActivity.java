// Stand-in for the developer tool kit's UniversalActivity (com.mpaas.android.ex.helper, a separate
// library module not in this tree): one activity that hosts a tool chosen by the "tool" extra,
// each in its plainest working form built in code:
//   system_info    package, version, device model, Android version, screen size
//   file_explorer  the app's data directory; tap a folder to enter it, back goes up
//   web_door       a URL field and a button that opens it with ACTION_VIEW
//   cpu            this process's CPU use, refreshed every second while showing
//   color_picker   the colour under the finger, on a screenshot of the screen the tool was started
//                  from when one could be taken, else on a colour chart of its own
//   align_ruler    cross lines at the finger with its position in px and dp
//   gps_mock       latitude and longitude fields; saving sets that position on the platform's GPS
//                  test provider and keeps it in shared preferences
package com.mpaas.android.ex.helper.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class UniversalActivity extends Activity {

    private static final String EXTRA_TOOL = "tool";
    private static final String TOOL_SYSTEM_INFO = "system_info";
    private static final String TOOL_FILE_EXPLORER = "file_explorer";
    private static final String TOOL_WEB_DOOR = "web_door";
    private static final String TOOL_CPU = "cpu";
    private static final String TOOL_COLOR_PICKER = "color_picker";
    private static final String TOOL_ALIGN_RULER = "align_ruler";
    private static final String TOOL_GPS_MOCK = "gps_mock";

    private static final String KEY_GPS_LAT = "gps_mock_latitude";
    private static final String KEY_GPS_LNG = "gps_mock_longitude";

    /** Screenshot of the screen the colour picker was started from, handed to the new activity. */
    private static Bitmap pendingScreenshot;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable cpuRefresher;
    private File explorerRoot;
    private File explorerDir;
    private TextView explorerPath;
    private ArrayAdapter<String> explorerAdapter;
    private final List<File> explorerFiles = new ArrayList<>();

    public static void startSystemInfo(Context context) {
        start(context, TOOL_SYSTEM_INFO);
    }

    public static void startFileExplorer(Context context) {
        start(context, TOOL_FILE_EXPLORER);
    }

    public static void startWebDoor(Context context) {
        start(context, TOOL_WEB_DOOR);
    }

    public static void startCpuInfoItem(Context context) {
        start(context, TOOL_CPU);
    }

    public static void startColorPicker(Context context) {
        pendingScreenshot = null;
        if (context instanceof Activity) {
            pendingScreenshot = screenshot((Activity) context);
        } else if (context != null && context.getApplicationContext() instanceof Application) {
            // The screen below is paused by the start; take its picture at that moment.
            final Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(new SimpleLifecycleCallbacks() {
                @Override
                public void onActivityPaused(Activity activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    if (!(activity instanceof UniversalActivity)) {
                        pendingScreenshot = screenshot(activity);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Nothing was paused before the picker came up: no screen to take.
                    if (activity instanceof UniversalActivity) {
                        app.unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
        start(context, TOOL_COLOR_PICKER);
    }

    public static void startAlignRulerMarkerFloatPageItm(Context context) {
        start(context, TOOL_ALIGN_RULER);
    }

    public static void startGpsMock(Context context) {
        start(context, TOOL_GPS_MOCK);
    }

    private static void start(Context context, String tool) {
        Intent intent = new Intent(context, UniversalActivity.class);
        intent.putExtra(EXTRA_TOOL, tool);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Bitmap screenshot(Activity activity) {
        try {
            View decor = activity.getWindow().getDecorView();
            if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
                return null;
            }
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            return bmp;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tool = getIntent().getStringExtra(EXTRA_TOOL);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(0xFF333333);
        title.setPadding(dp(16), dp(12), dp(16), dp(12));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View content;
        String titleText;
        if (TOOL_SYSTEM_INFO.equals(tool)) {
            titleText = "App基础信息";
            content = createSystemInfo();
        } else if (TOOL_FILE_EXPLORER.equals(tool)) {
            titleText = "文件浏览";
            content = createFileExplorer();
        } else if (TOOL_WEB_DOOR.equals(tool)) {
            titleText = "任意门";
            content = createWebDoor();
        } else if (TOOL_CPU.equals(tool)) {
            titleText = "CPU";
            content = createCpuInfo();
        } else if (TOOL_COLOR_PICKER.equals(tool)) {
            titleText = "颜色提取器";
            content = createColorPicker();
        } else if (TOOL_ALIGN_RULER.equals(tool)) {
            titleText = "布局对齐信息";
            content = new RulerView(this);
        } else if (TOOL_GPS_MOCK.equals(tool)) {
            titleText = "位置模拟器";
            content = createGpsMock();
        } else {
            titleText = "未知工具";
            TextView tv = new TextView(this);
            tv.setText("未知工具: " + tool);
            tv.setPadding(dp(16), 0, dp(16), 0);
            content = tv;
        }
        title.setText(titleText);
        setTitle(titleText);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cpuRefresher != null) {
            handler.removeCallbacks(cpuRefresher);
            handler.post(cpuRefresher);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cpuRefresher != null) {
            handler.removeCallbacks(cpuRefresher);
        }
    }

    @Override
    public void onBackPressed() {
        if (explorerDir != null && !explorerDir.equals(explorerRoot) && explorerDir.getParentFile() != null) {
            showDir(explorerDir.getParentFile());
            return;
        }
        super.onBackPressed();
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private TextView bodyText() {
        TextView tv = new TextView(this);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(0xFF333333);
        tv.setPadding(dp(16), dp(8), dp(16), dp(8));
        tv.setTextIsSelectable(true);
        return tv;
    }

    // ---- system info ----

    private View createSystemInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("包名: ").append(getPackageName()).append('\n');
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            sb.append("versionName: ").append(pi.versionName).append('\n');
            sb.append("versionCode: ").append(pi.versionCode).append('\n');
        } catch (Exception e) {
            sb.append("versionName: 未知\n");
        }
        sb.append("targetSdkVersion: ").append(getApplicationInfo().targetSdkVersion).append('\n');
        sb.append("手机型号: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("Android版本: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        sb.append("屏幕尺寸: ").append(dm.widthPixels).append(" x ").append(dm.heightPixels).append(" px\n");
        sb.append("屏幕密度: ").append(dm.densityDpi).append(" dpi (").append(dm.density).append(")\n");
        TextView tv = bodyText();
        tv.setText(sb.toString());
        ScrollView sv = new ScrollView(this);
        sv.addView(tv);
        return sv;
    }

    // ---- file explorer ----

    private View createFileExplorer() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        explorerPath = bodyText();
        box.addView(explorerPath);
        ListView list = new ListView(this);
        explorerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(explorerAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = explorerFiles.get(position);
                if (file.isDirectory()) {
                    showDir(file);
                } else {
                    Toast.makeText(UniversalActivity.this, file.getName() + ": " + file.length() + " B",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        box.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        String dataDir = getApplicationInfo().dataDir;
        explorerRoot = !TextUtils.isEmpty(dataDir) ? new File(dataDir) : getFilesDir().getParentFile();
        showDir(explorerRoot);
        return box;
    }

    private void showDir(File dir) {
        explorerDir = dir;
        explorerPath.setText(dir.getAbsolutePath());
        explorerFiles.clear();
        List<String> names = new ArrayList<>();
        if (!dir.equals(explorerRoot) && dir.getParentFile() != null) {
            explorerFiles.add(dir.getParentFile());
            names.add("..");
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File f : children) {
                explorerFiles.add(f);
                names.add(f.isDirectory() ? f.getName() + "/" : f.getName() + "  (" + f.length() + " B)");
            }
        }
        explorerAdapter.clear();
        explorerAdapter.addAll(names);
        explorerAdapter.notifyDataSetChanged();
    }

    // ---- web door ----

    private View createWebDoor() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(16), 0, dp(16), 0);
        final EditText url = new EditText(this);
        url.setHint("输入网址, 如 https://example.com");
        url.setSingleLine(true);
        url.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        box.addView(url);
        Button open = new Button(this);
        open.setText("打开");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = url.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(UniversalActivity.this, "请输入网址", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!address.contains("://")) {
                    address = "http://" + address;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(UniversalActivity.this, "没有可打开该网址的应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        box.addView(open);
        return box;
    }

    // ---- CPU ----

    private View createCpuInfo() {
        final TextView tv = bodyText();
        final int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        cpuRefresher = new Runnable() {
            private long lastCpu = -1;
            private long lastWall;

            @Override
            public void run() {
                long cpu = readProcessCpuMs();
                long wall = SystemClock.elapsedRealtime();
                StringBuilder sb = new StringBuilder();
                sb.append("进程: ").append(Process.myPid()).append('\n');
                sb.append("CPU核数: ").append(cores).append('\n');
                if (cpu < 0) {
                    sb.append("无法读取进程CPU时间");
                } else {
                    sb.append("进程CPU时间: ").append(cpu).append(" ms\n");
                    if (lastCpu >= 0 && wall > lastWall) {
                        double usage = (cpu - lastCpu) * 100.0 / (wall - lastWall) / cores;
                        sb.append(String.format(Locale.US, "CPU占用: %.1f%%", Math.max(0, usage)));
                    } else {
                        sb.append("CPU占用: 计算中…");
                    }
                    lastCpu = cpu;
                    lastWall = wall;
                }
                tv.setText(sb.toString());
                handler.postDelayed(this, 1000);
            }
        };
        return tv;
    }

    /** utime + stime of /proc/self/stat (clock ticks of 10 ms), else the platform's count; -1 if neither. */
    private static long readProcessCpuMs() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/stat"));
            String line = reader.readLine();
            // Fields after the command name, which is in parentheses and may hold spaces.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return (Long.parseLong(fields[11]) + Long.parseLong(fields[12])) * 10L;
        } catch (Exception e) {
            try {
                return Process.getElapsedCpuTime();
            } catch (Throwable t) {
                return -1;
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    // ---- colour picker ----

    private View createColorPicker() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        final TextView info = bodyText();
        info.setText("在下方图上按下手指取色");
        box.addView(info);
        final View swatch = new View(this);
        box.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(24)));
        Bitmap shot = pendingScreenshot;
        pendingScreenshot = null;
        ColorPickerView picker = new ColorPickerView(this, shot, new ColorPickerView.Listener() {
            @Override
            public void onColor(int color, int x, int y) {
                swatch.setBackgroundColor(color);
                info.setText(String.format(Locale.US, "#%08X  R:%d G:%d B:%d  (%d, %d)", color,
                        Color.red(color), Color.green(color), Color.blue(color), x, y));
            }
        });
        box.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return box;
    }

    /**
     * Draws its image (the screenshot, or a hue and brightness chart made at its own size) scaled to
     * fit, and reports the image pixel under the finger.
     */
    private static class ColorPickerView extends View {
        interface Listener {
            void onColor(int color, int x, int y);
        }

        private Bitmap image;
        private final Listener listener;
        private final Rect dst = new Rect();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        ColorPickerView(Context context, Bitmap screenshot, Listener listener) {
            super(context);
            this.image = screenshot;
            this.listener = listener;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if ((image == null || image.isRecycled()) && w > 0 && h > 0) {
                image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                float[] hsv = new float[] {0f, 1f, 1f};
                for (int x = 0; x < w; x++) {
                    hsv[0] = 360f * x / w;
                    for (int y = 0; y < h; y++) {
                        hsv[2] = 1f - (float) y / h;
                        image.setPixel(x, y, Color.HSVToColor(hsv));
                    }
                }
            }
        }

        private void fitRect() {
            float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            int w = (int) (image.getWidth() * scale);
            int h = (int) (image.getHeight() * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            dst.set(left, top, left + w, top + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (image != null) {
                fitRect();
                canvas.drawBitmap(image, null, dst, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (image == null || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            fitRect();
            if (dst.width() <= 0 || dst.height() <= 0) {
                return false;
            }
            int x = (int) ((event.getX() - dst.left) * image.getWidth() / dst.width());
            int y = (int) ((event.getY() - dst.top) * image.getHeight() / dst.height());
            x = Math.max(0, Math.min(image.getWidth() - 1, x));
            y = Math.max(0, Math.min(image.getHeight() - 1, y));
            listener.onColor(image.getPixel(x, y), x, y);
            return true;
        }
    }

    // ---- align ruler ----

    /** Cross lines through the finger, with its position and the distances to the view's edges. */
    private static class RulerView extends View {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float touchX = -1;
        private float touchY = -1;

        RulerView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            linePaint.setColor(0xFFFD6138);
            linePaint.setStrokeWidth(Math.max(1f, density));
            textPaint.setColor(0xFF333333);
            textPaint.setTextSize(14 * density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            float lineHeight = textPaint.getTextSize() * 1.4f;
            if (touchX < 0) {
                canvas.drawText("按下手指查看位置", lineHeight, lineHeight, textPaint);
                return;
            }
            canvas.drawLine(0, touchY, getWidth(), touchY, linePaint);
            canvas.drawLine(touchX, 0, touchX, getHeight(), linePaint);
            String[] lines = new String[] {
                    String.format(Locale.US, "x: %dpx / %.1fdp, y: %dpx / %.1fdp",
                            (int) touchX, touchX / density, (int) touchY, touchY / density),
                    String.format(Locale.US, "左 %dpx 右 %dpx 上 %dpx 下 %dpx",
                            (int) touchX, (int) (getWidth() - touchX), (int) touchY, (int) (getHeight() - touchY))
            };
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], lineHeight / 2, lineHeight * (i + 1), textPaint);
            }
        }
    }

    // ---- GPS mock ----

    private SharedPreferences gpsPrefs() {
        return getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
    }

    private View createGpsMock() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(16), 0, dp(16), 0);
        final TextView current = bodyText();
        current.setPadding(0, dp(8), 0, dp(8));
        box.addView(current);
        final EditText lat = new EditText(this);
        lat.setHint("纬度 (-90 ~ 90)");
        lat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        box.addView(lat);
        final EditText lng = new EditText(this);
        lng.setHint("经度 (-180 ~ 180)");
        lng.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        box.addView(lng);
        String storedLat = gpsPrefs().getString(KEY_GPS_LAT, null);
        String storedLng = gpsPrefs().getString(KEY_GPS_LNG, null);
        if (storedLat != null && storedLng != null) {
            lat.setText(storedLat);
            lng.setText(storedLng);
        }
        showStoredGps(current);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String latText = lat.getText().toString().trim();
                String lngText = lng.getText().toString().trim();
                double latitude;
                double longitude;
                try {
                    latitude = Double.parseDouble(latText);
                    longitude = Double.parseDouble(lngText);
                } catch (NumberFormatException e) {
                    Toast.makeText(UniversalActivity.this, "请输入数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
                    Toast.makeText(UniversalActivity.this, "经纬度超出范围", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    mockGps(latitude, longitude);
                } catch (SecurityException e) {
                    Toast.makeText(UniversalActivity.this, "请在开发者选项中将本应用设为模拟位置应用", Toast.LENGTH_LONG).show();
                    return;
                }
                gpsPrefs().edit().putString(KEY_GPS_LAT, latText).putString(KEY_GPS_LNG, lngText).apply();
                showStoredGps(current);
            }
        });
        box.addView(save);
        return box;
    }

    /** Sets the position on the GPS test provider, so the app's LocationManager reports it. */
    private void mockGps(double latitude, double longitude) {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            manager.addTestProvider(LocationManager.GPS_PROVIDER, false, true, false, false, true, true, true,
                    Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
        } catch (IllegalArgumentException added) {
            // Before Android 11 the test provider is added once; later saves only move it.
        }
        manager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(1);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        manager.setTestProviderLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void showStoredGps(TextView current) {
        String latText = gpsPrefs().getString(KEY_GPS_LAT, null);
        String lngText = gpsPrefs().getString(KEY_GPS_LNG, null);
        current.setText(latText != null && lngText != null ? "当前模拟位置: " + latText + ", " + lngText : "当前模拟位置: 未设置");
    }

    /** Empty lifecycle callbacks, so a listener overrides only what it needs. */
    private static class SimpleLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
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
    }
}
