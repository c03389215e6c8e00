/*
 * Streams the device log into a pluggable Renderer. The singleton loads the saved level, tag
 * filters and last-clear time from CacheUtil, and start() runs LogOutputRunner on its own
 * HandlerThread. That runner runs a logcat process, drops lines older than the last clear and
 * posts every other line to the main thread through appendLog. clearLog(), updateLevel() and
 * updateLogTagList() stop the reader, empty the view and start a new logcat one second later, so
 * new settings take effect only in a new process.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.misc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.LogFilter;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This is the logcat (the adb shell) log container.
 */
public class LogcatRenderer {
    private static LogcatRenderer instance;
    /**
     * Volatile because onThreadExit compares it from the reader thread while stop() and start()
     * replace it from the caller's thread.
     */
    private volatile HandlerThread logOutputThread;
    private Handler outputHandler;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private Renderer renderer;

    private String level;
    private List<LogFilter> allFilterList; //所有可供选择的Filter列表
    private List<LogFilter> selectedFilterList;//已选中的Filter列表
    /**
     * Set by start() and cleared by stop() or by a reader that exits on its own; start() does
     * nothing while it is true.
     */
    private volatile boolean running;

    /**
     * Milliseconds since the epoch of the last clearLog(); 0 means no clear was ever recorded, and
     * then the runner keeps every line.
     */
    private volatile long lastClearTimestamp;

    public static synchronized LogcatRenderer getInstance() {
        if (instance == null) {
            instance = new LogcatRenderer();
        }
        return instance;
    }

    /**
     * Each setting falls back to a default when nothing is cached, so none of the three fields is
     * ever null after construction.
     */
    private LogcatRenderer() {
        //初始化时间戳
        String ts = CacheUtil.getSharedPrefString(WoodpeckerConstants.SETTING_LOG_CLEAR_TIMESTAMP);
        if (TextUtils.isEmpty(ts)) {
            lastClearTimestamp = 0L;
        } else {
            lastClearTimestamp = Long.parseLong(ts);
        }

        //初始化Log可选列表
        allFilterList = CacheUtil.getCache(WoodpeckerConstants.SETTING_ALL_LOG_FILTERS, new TypeReference<List<LogFilter>>() {});
        // The nine default tag filters are only built here and are not written back to the cache.
        if (allFilterList == null || allFilterList.isEmpty()) {
            allFilterList = new ArrayList<LogFilter>();
            allFilterList.add(new LogFilter("HttpCaller", "rpc请求", false));
            allFilterList.add(new LogFilter("HttpWorker", "rpc响应", false));
            allFilterList.add(new LogFilter("Bundle", "bundle相关", false));
            allFilterList.add(new LogFilter("FwkExceptionHandler", "框架异常", false));
            allFilterList.add(new LogFilter("System.err", "异常(e.printStackTrace)", false));
            allFilterList.add(new LogFilter("BundleVerifier", "启动相关-bundle校验", false));
            allFilterList.add(new LogFilter("App", "app相关", false));
            allFilterList.add(new LogFilter("RpcRunner", "beehive-rpc组件", false));
            allFilterList.add(new LogFilter("EventBus", "beehive消息组件", false));
        }

        //初始化选中的LogTag
        selectedFilterList = CacheUtil.getCache(WoodpeckerConstants.SETTING_SELECTED_LOG_FILTERS,
                new TypeReference<List<LogFilter>>() {});
        if (selectedFilterList == null) {
            selectedFilterList = new ArrayList<LogFilter>();
        }

        //初始化需要过滤的级别
        level = CacheUtil.getSharedPrefString(WoodpeckerConstants.SETTING_LOG_LEVEL);
        // Only the first letter is used, as the logcat priority, so the default "Info" becomes
        // "I".
        if (TextUtils.isEmpty(level)) {
            level = "Info";
        }
    }

    public void restart() {
        stop();
        start();
    }

    public void start() {
        if (running) {
            return;
        }
        // A reader that ended on its own clears running but leaves its HandlerThread looping, so
        // it is quit here before a new one is made.
        stopThread();
        running = true;

        startLogThread();
        // getLooper() waits until the new thread has prepared its looper, so the handler is bound
        // to the live thread.
        outputHandler = new Handler(logOutputThread.getLooper());
        outputHandler.post(new LogOutputRunner(this));
    }

    private void startLogThread() {
        logOutputThread = new HandlerThread("LogcatRenderer");
        logOutputThread.start();
    }

    public void stop() {
        running = false;
        stopThread();
    }

    /**
     * Posts to the main looper so the Renderer is only touched on the main thread; renderer is
     * read when the post runs, so a later setRenderer(null) drops pending output.
     */
    public void flushLog(final List<String> logs) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.flushLog(logs);
                }
            }
        });
    }

    public void appendLog(final String line) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.appendLog(line);
                }
            }
        });
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Lines logged before this moment are skipped by the next reader because the runner compares
     * each line's time with this value.
     */
    public void clearLog() {
        stop();
        lastClearTimestamp = System.currentTimeMillis();
        CacheUtil.putSharedPrefString(WoodpeckerConstants.SETTING_LOG_CLEAR_TIMESTAMP,
                String.valueOf(lastClearTimestamp));
        flushLog(new ArrayList<String>());
        // Posted to the main looper, so start() runs on the main thread one second after the view
        // is emptied.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, 1000);
    }

    /**
     * quit() ends the looper, but the runner may be blocked in readLine; interrupt() sets the flag
     * the read loop checks after each line.
     */
    private void stopThread() {
        if (logOutputThread != null) {
            try {
                logOutputThread.quit();
                logOutputThread.interrupt();
                logOutputThread = null;
            } catch (Exception e) {
                DevLogger.warn(WoodpeckerConstants.TAG, e);
            }
        }
    }

    private void onThreadExit() {
        // A reader that was stopped and replaced leaves running to the reader started after it.
        if (Thread.currentThread() == logOutputThread) {
            running = false;
        }
    }

    public long getLastClearTimestamp() {
        return lastClearTimestamp;
    }

    /**
     * Returns 0 for any line it cannot parse, and callers treat 0 as "keep the line". The "-v
     * time" prefix has the form "MM-dd HH:mm:ss.SSS", exactly 18 characters, with '-' at index 2
     * and ':' at index 8.
     */
    public static long logTimeToTimestamp(String logLine) {
        long timestamp = 0;
        try {
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);

            // A line shorter than 18 characters throws here; the catch below turns that into a
            // result of 0.
            String subStr = logLine.substring(0, 18);
            if (!TextUtils.isEmpty(subStr) && subStr.length() >= 18 && subStr.charAt(2) == '-'
                    && subStr.charAt(8) == ':') {
                // The log prefix has no year, so the current one is prepended to fit the
                // "yyyy-MM-dd" pattern.
                subStr = String.valueOf(thisYear) + "-" + subStr;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                Date date = sdf.parse(subStr);
                timestamp = date.getTime();
            }
        } catch (Exception e) {
            DevLogger.warn(WoodpeckerConstants.TAG, e);
        }
        return timestamp;
    }

    public interface Renderer {
        public void flushLog(List<String> logs);

        public void appendLog(String line);
    }

    private static class LogOutputRunner implements Runnable {
        private LogcatRenderer renderer;

        public LogOutputRunner(LogcatRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void run() {
            BufferedReader bufferedReader = null;
            Process process = null;
            try {
                List<String> cmdList = new ArrayList<String>();
                // This is the same list object that updateLogTagList edits in place.
                List<LogFilter> logFilters = renderer.getSelectedFilterList();

                cmdList.add("logcat");
                cmdList.add("-v");
                cmdList.add("time");
                // With "-s", logcat silences every tag not named by a following "tag:priority"
                // spec; entries whose type is not TYPE_TAG add no spec.
                if (logFilters != null && !logFilters.isEmpty()) {
                    cmdList.add("-s");
                    for (LogFilter lf : logFilters) {
                        if (TextUtils.equals(LogFilter.TYPE_TAG, lf.type)) {
                            // With key "HttpCaller" and level "Info", this adds "HttpCaller:I".
                            cmdList.add(lf.key + ":" + renderer.getLevel().substring(0, 1));
                        }
                    }
                }
                String[] cmds = new String[cmdList.size()];
                cmds = cmdList.toArray(cmds);
                process = Runtime.getRuntime().exec(cmds);

                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // The flag is checked only after readLine returns, so a stopped reader exits
                    // when the next line arrives.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    if (!TextUtils.isEmpty(line)) {
                        if (renderer.getLastClearTimestamp() > 0) {
                            //filter by clear time
                            long timestamp = logTimeToTimestamp(line);
                            if (timestamp > 0 && timestamp < renderer.getLastClearTimestamp()) {
                                continue;
                            }
                        }
                        renderer.appendLog(line);
                    }
                }
            } catch (Exception e) {
                Log.w(WoodpeckerConstants.TAG, e);
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    Log.w(WoodpeckerConstants.TAG, e);
                }
            }
            if (process != null) {
                process.destroy();
            }
            // Runs after both normal and failed reads, once the stream is closed and the process
            // destroyed.
            renderer.onThreadExit();
        }
    }

    public String getLevel() {
        return level;
    }

    /**
     * Saves the level, then calls clearLog() so a new logcat process starts with the new priority.
     */
    public void updateLevel(String level) {
        this.level = level;
        CacheUtil.putSharedPrefString(WoodpeckerConstants.SETTING_LOG_LEVEL, level);
        clearLog();
    }

    public List<LogFilter> getAllLogFilterList() {
        return this.allFilterList;
    }

    public List<LogFilter> getSelectedFilterList() {
        return this.selectedFilterList;
    }

    /**
     * Replaces the contents rather than the list itself, so references from getSelectedFilterList
     * see the change; then it saves the list and restarts the reader through clearLog().
     */
    public synchronized void updateLogTagList(List<LogFilter> list) {
        selectedFilterList.clear();
        selectedFilterList.addAll(list);
        CacheUtil.putCache(WoodpeckerConstants.SETTING_SELECTED_LOG_FILTERS, selectedFilterList);
        clearLog();
    }
}
