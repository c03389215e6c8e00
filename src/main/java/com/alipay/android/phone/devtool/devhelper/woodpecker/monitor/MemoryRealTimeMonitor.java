/*
 * Samples the app's Java heap every 500 ms on one scheduled thread and puts the allocated size in
 * MB into a bounded blocking queue for a consumer to drain. It raises a memory warning when usage
 * crosses 85% of the device's per-app memory class. start creates the executor and a fresh
 * MonitorRunnable, and stop shuts it down, so each start/stop cycle resets the previous-sample
 * state. On a warning the sampler builds a MemorySnapShot from the top activity, its visible
 * ImageView bitmaps and the top app id, and hands it to MonitorHelper.notifyEvent.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 负责实时监控内存状况的Monitor。将每次检查的到的堆内存使用量放入阻塞队列。
 */
public class MemoryRealTimeMonitor {

    public static MemoryRealTimeMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private static final int SAMPLE_TIME_INTERVAL = 500;//ms

    private ScheduledExecutorService mScheduleExecutor;

    /**
     * Reflects only the last start or stop call; the sampling task itself never reads it.
     */
    private boolean isMonitorOn;

    /**
     * Holds up to 100 samples in MB. put blocks the sampling thread once the queue is full, so
     * sampling stalls until a consumer takes items or stop interrupts it.
     */
    private final BlockingQueue<Float> mBlockQueue = new ArrayBlockingQueue<>(100);

    private MemoryRealTimeMonitor() {
    }

    /**
     * Repeated calls while running only set the flag. The executor and its task are created only
     * when none exists, and the first sample is taken at once (delay 0).
     */
    public void start(){
        isMonitorOn = true;
        if (mScheduleExecutor == null) {
            mScheduleExecutor = Executors.newSingleThreadScheduledExecutor();
            mScheduleExecutor.scheduleAtFixedRate(new MonitorRunnable(), 0, SAMPLE_TIME_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * shutdownNow interrupts a sample blocked in put, and run swallows the resulting
     * InterruptedException. Nulling the executor lets the next start create a new one.
     */
    public void stop(){
        isMonitorOn = false;
        if(mScheduleExecutor != null){
            mScheduleExecutor.shutdownNow();
            mScheduleExecutor = null;
        }
    }

    public boolean isMonitorOn() {
        return isMonitorOn;
    }

    public BlockingQueue<Float> getBlockQueue(){
        return mBlockQueue;
    }

    private class MonitorRunnable implements Runnable{

        private static final int BYTE_IN_ONE_MB = 1024*1024;
        private final static int MONITOR_THRESHOLD = 85;
        /**
         * Percentage from the previous sample. -1 means there is no sample yet, which lets the
         * very first sample above the threshold raise a warning.
         */
        private float lastHeapPercentage = -1;

        @Override
        public void run() {
            ActivityManager am = (ActivityManager) WoodpeckerUtil.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            try {
                //进行数据监测的主要部分
                long heapTotal = Runtime.getRuntime().totalMemory();
                long heapFree = Runtime.getRuntime().freeMemory();
                long heapAlloc = heapTotal - heapFree;
                int availableHeap = am.getMemoryClass();
                // Allocated MB is divided by the memory class, which is also in MB, and scaled to
                // a percentage: 200 MB allocated with a memory class of 256 gives 78.125.
                float curHeapPercentage = heapAlloc * 1.0f / BYTE_IN_ONE_MB / availableHeap * 100;
                //MB为单位
                mBlockQueue.put(heapAlloc *1.0f /BYTE_IN_ONE_MB);
                DevLogger.debug(WoodpeckerConstants.TAG, "heapTotal: " + heapTotal*1.0f /BYTE_IN_ONE_MB+" heapFree: "+heapFree *1.0f/BYTE_IN_ONE_MB+" heapAlloc: "+heapAlloc *1.0f/BYTE_IN_ONE_MB + " alloc/max percent: " + curHeapPercentage+"%");

                // Warns only on an upward crossing of 85. After 78.1, a sample at 89.8 warns, but
                // a following 93.7 does not, since the previous value is no longer below 85. A
                // previous value of exactly 0 matches neither branch.
                if((lastHeapPercentage >0 && lastHeapPercentage <MONITOR_THRESHOLD && curHeapPercentage>MONITOR_THRESHOLD)
                        ||
                   (lastHeapPercentage < 0 && curHeapPercentage>MONITOR_THRESHOLD)){
                    MemorySnapShot memorySnapShot = new MemorySnapShot();
                    memorySnapShot.startTimeStr = WoodpeckerUtil.timestampToString(System.currentTimeMillis());
                    memorySnapShot.heapPercentage = curHeapPercentage;
                    // The allocated amount in MB, the one used for the percentage.
                    memorySnapShot.heapAlloc = heapAlloc * 1.0f / BYTE_IN_ONE_MB;
                    //获取top activity
                    WeakReference<Activity> topActivityRef = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity();
                    Activity topActivity = topActivityRef != null ? topActivityRef.get() : null;
                    if(topActivity!=null){
                        String topActivityName = topActivity.getClass().getSimpleName();
                        // Returning here skips the update of lastHeapPercentage. While the
                        // snapshot screen itself is on top, each sample above the threshold
                        // re-enters this branch without sending anything.
                        if (topActivityName.equals("MemorySnapShotActivity_")){
                            return;
                        }
                        // For these two activity classes the title is appended, so snapshots from
                        // different pages that share one class can be told apart.
                        if (topActivityName.equals("AlipayLogin") || topActivityName.equals("H5Activity") ){
                            memorySnapShot.topActivityName = topActivityName + topActivity.getTitle();
                        } else {
                            memorySnapShot.topActivityName = topActivityName;
                        }

                        //获取View层级信息
                        Window window = topActivity.getWindow();
                        if(window!=null){
                            ViewGroup decorView = (ViewGroup)window.getDecorView();
                            // Only the android.R.id.content subtree is scanned, so the decor
                            // frame's own views are not counted.
                            ViewGroup content = (ViewGroup) decorView.findViewById(android.R.id.content);
                            if(content!=null){
                                ImageViewInfo imageViewInfo = new ImageViewInfo();
                                findImageViewInViewTree(content,imageViewInfo);
                                // imageSize is summed in bytes and shown divided by 1024 as KB.
                                memorySnapShot.layoutInfo = "ImageView数目"+imageViewInfo.imageNum + "\nImageView bitmap size"+imageViewInfo.imageSize/(float)1024+"KB";
                            }

                        }
                    }
                    //获取top app ID
                    ActivityApplication topApp = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopApplication();
                    if(topApp!=null){
                        memorySnapShot.topAppId = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopApplication().getAppId();
                    }
                    //通知事件
                    MonitorEvent evt = new MonitorEvent();
                    evt.name = MonitorEvent.EVENT_MEMORY_WARN;
                    evt.timestamp = System.currentTimeMillis();
                    evt.level = MonitorEvent.LEVEL_HIGH;
                    evt.data = memorySnapShot;
                    MonitorHelper.notifyEvent(evt);
                }
                // Updated after every completed sample, including ones that raised a warning. A
                // warning repeats only after usage drops below 85 and rises above it again.
                lastHeapPercentage = curHeapPercentage;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Accumulator that findImageViewInViewTree fills in place: the number of ImageViews and their
     * total bitmap bytes.
     */
    private static class ImageViewInfo{
        int imageNum;
        int imageSize;
    }

    /**
     * Depth-first walk that stops at any view that is not VISIBLE, so INVISIBLE or GONE subtrees
     * are neither counted nor sized.
     */
    @SuppressLint("NewApi")
    private void findImageViewInViewTree(View curNode,ImageViewInfo outImageViewInfo){

        if(curNode.getVisibility() != View.VISIBLE){
            return;
        }
        if(curNode instanceof  ViewGroup){
            ViewGroup curNodeGroup = (ViewGroup) curNode;
            for(int i=0;i<curNodeGroup.getChildCount();i++){
                findImageViewInViewTree(curNodeGroup.getChildAt(i),outImageViewInfo);
            }
        }else if(curNode instanceof ImageView){
            // Every visible ImageView is counted, but only a BitmapDrawable with a non-null bitmap
            // adds to the byte total.
            outImageViewInfo.imageNum++;
            ImageView curImage = (ImageView) curNode;
            Drawable drawable = curImage.getDrawable();
            if(drawable instanceof BitmapDrawable){
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if(bitmap!=null){
                    // getAllocationByteCount reports the full backing allocation, which can exceed
                    // getByteCount for a reused bitmap. Releases before KitKat fall back to
                    // getByteCount.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        outImageViewInfo.imageSize += bitmap.getAllocationByteCount();
                    }else{
                        outImageViewInfo.imageSize += bitmap.getByteCount();
                    }
                }
            }
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, so JVM class initialization
     * creates INSTANCE once and lazily.
     */
    private static class SingletonHolder {
        private final static MemoryRealTimeMonitor INSTANCE = new MemoryRealTimeMonitor();
    }
}
