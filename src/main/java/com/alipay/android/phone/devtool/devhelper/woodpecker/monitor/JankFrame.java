/*
 * Describes one jank episode. update(start, end) samples stored stack traces once per frame
 * interval across the gap and groups identical traces with per-trace hit counts, while
 * update(list) groups a supplied list of trace items. Both paths end in updateContent, which
 * numbers and sorts the groups, builds a readable stackTrace report ordered by count, and records
 * the current time plus the top activity and top app from the framework context.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.BackTraceRecorder;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.BackTraceItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ActivityApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 掉帧信息
 */
public class JankFrame {

    public String startTimeStr;

    public int frameCount;

    //参与打印的跳帧记录，默认一次就打印
    public int minFrameCount = 1;

    public String stackTrace;

    public List<BackTraceItem> traceItems;

    public String topAppId = "";

    public String topActivityName = "";


    public void update(long startTimeNano, long endTimeNano) {
        ArrayList<BackTraceItem> traces = new ArrayList<BackTraceItem>();
        // Steps one frame interval at a time from the start up to and including the end; a gap of
        // 5.5 intervals is sampled at 6 points, from 0 to 5 intervals in.
        for(long i= startTimeNano; i<=endTimeNano; i+= WoodpeckerConstants.INTERVAL_PER_FRAME_NANO){
             boolean has = false;
            String trace =  BackTraceRecorder.getInstance().getStackTraceAt(i);
            if(!TextUtils.isEmpty(trace)){
                for(int k=0;k< traces.size();k++){
                    if(TextUtils.equals(trace, traces.get(k).stackTrace)){
                        traces.get(k).frameCount++;
                        has = true;
                    }
                }
                if(!has){
                    BackTraceItem st = new BackTraceItem();
                    st.stackTrace = trace;
                    st.frameCount = 1;
                    traces.add(st);
                }
            }
        }
        // Integer division truncates, so the same 5.5-interval gap reports 5 skipped frames.
        frameCount = (int) ((endTimeNano - startTimeNano)/ WoodpeckerConstants.INTERVAL_PER_FRAME_NANO);
        if(traces.isEmpty()){

        }
        updateContent(traces, false);
    }

    public void update(List<BackTraceItem> traces) {
        updateContent(traces, true);
    }

    private void updateContent(List<BackTraceItem> traces, boolean mergeDup){
        startTimeStr = WoodpeckerUtil.timestampToString(System.currentTimeMillis());
        if(mergeDup){
            traceItems = new ArrayList<BackTraceItem>();
            for(BackTraceItem item : traces){
                boolean has = false;
                if(!TextUtils.isEmpty(item.stackTrace)){
                    for(int k=0;k< traceItems.size();k++){
                        if(TextUtils.equals(item.stackTrace, traceItems.get(k).stackTrace)){
                            // In this path each list entry adds one to its group, whatever
                            // frameCount the entry itself carries.
                            traceItems.get(k).frameCount++;
                            has = true;
                        }
                    }
                    if(!has){
                        BackTraceItem st = new BackTraceItem();
                        st.stackTrace = item.stackTrace;
                        st.frameCount = 1;
                        traceItems.add(st);
                    }
                }
            }
        }else{
            // Without merging, the caller's list is used directly and is later sorted in place.
            traceItems = traces;
        }

        StringBuilder sb = new StringBuilder();

        int traceIndex = 0;
        // Numbers the qualifying groups from the end of the unsorted list, so the index printed
        // with each trace follows list order, not rank by count.
        for(int i= traceItems.size()-1;i>=0;i--){
            if ( traceItems.get(i).frameCount >= minFrameCount ) {
                traceItems.get(i).traceIndex = traceIndex;
                traceIndex++;
            }
        }
        //按frame count 进行排序。
        Collections.sort(traceItems, new CustomComparator());
        // With no qualifying trace the heading is skipped, and an empty trace list leaves
        // stackTrace as an empty string.
        if(traceIndex>0){
            sb.append('\n').append("**共"+traceIndex+"条调用栈").append("**").append('\n');
        }
        for( int i= traceItems.size()-1; i>=0; i--){
            int fc = traceItems.get(i).frameCount;
            if ( fc >= minFrameCount) {
                sb.append('\n').append("==========第"+traceItems.get(i).traceIndex+"条调用栈("+fc+"次)===========").append('\n').append(traceItems.get(i).stackTrace);
            }
        }

        stackTrace = sb.toString();

        // The top activity and top app are read when the report is built, so they reflect what is
        // on top at that moment, which may differ from what was on top during the gap.
        WeakReference<Activity> topActivityRef = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity();
        if(topActivityRef != null && topActivityRef.get() != null){
            topActivityName = topActivityRef.get().getClass().getSimpleName();
        }

        ActivityApplication topApp = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopApplication();
        if(topApp != null){
            topAppId = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopApplication().getAppId();
        }
    }

    public boolean isRelateToWoodpecker(){
        return false;
    }

    public class CustomComparator implements Comparator<BackTraceItem> {
        @Override
        public int compare(BackTraceItem object1, BackTraceItem object2) {
            return object1.frameCount > object2.frameCount?1:object1.frameCount < object2.frameCount?-1:0;
        }
    }

    @Override
    public String toString() {
        return topAppId +"," + topActivityName + ", 跳过约"+ frameCount +"帧";
    }

    public String toViewString(){
        return startTimeStr + " " + toString();
    }
}
