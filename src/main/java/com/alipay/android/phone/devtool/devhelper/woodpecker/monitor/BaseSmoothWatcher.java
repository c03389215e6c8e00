/*
 * A small state machine with three states, not run, running and paused, shared by jank watchers.
 * Subclasses supply onStart and onStop and may override the pause and resume hooks, which fire
 * only on a real state change.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

/**
 * 流畅度监控抽象类
 *
 */
public abstract class BaseSmoothWatcher {
    private final int STATUS_NOT_RUN = 0;
    private final int STATUS_RUNNING = 1;
    private final int STATUS_PAUSED = 2;

    private int runStatus = STATUS_NOT_RUN;

    public void start(){
        if(runStatus == STATUS_NOT_RUN){
            runStatus = STATUS_RUNNING;
        }

        // onStart runs on every call, even when the watcher is already running or paused, and a
        // paused watcher stays paused.
        onStart();
    }

    public void pause(){
        if(isRunning()){
            runStatus = STATUS_PAUSED;
            onPause();
        }
    }

    public void resume(){
        if(runStatus == STATUS_PAUSED){
            runStatus = STATUS_RUNNING;
            onResume();
        }
    }

    public void stop(){
        // Resets the state unconditionally and always calls onStop, even if the watcher never
        // started.
        runStatus = STATUS_NOT_RUN;
        onStop();
    }

    protected abstract void onStart();

    protected abstract void onStop();

    protected void onPause(){}

    protected void onResume(){}

    public boolean isRunning(){
        return runStatus == STATUS_RUNNING;
    }

    public boolean isPaused(){
        return runStatus == STATUS_PAUSED;
    }

    public boolean isStarted(){
        return runStatus == STATUS_PAUSED || runStatus == STATUS_RUNNING;
    }

}
