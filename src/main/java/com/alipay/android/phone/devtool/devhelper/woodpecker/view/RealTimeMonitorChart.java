/*
 * Draws a live line chart of up to POINT_NUM values on a transparent SurfaceView, using its own
 * render thread. resume starts the thread and pause stops and joins it. The surface callbacks
 * switch the render flag so that drawing happens only while a sized surface exists. The thread
 * waits for that flag, then for each value taken from the queue given to setBlockingQueue it adds
 * the value to the data set and redraws the whole frame. The y scale runs from 0 to the data set's
 * maximum.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.model.MonitorChartDataSet;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.mobile.common.utils.DensityUtil;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 监控图表View
 */
public class RealTimeMonitorChart extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    /**
     * y轴坐标点个数，固定为6个
     */
    private static final int Y_MARK_NUM = 5;
    /**
     * X轴坐标点个数，每10个点显示一个
     */
    private static final int X_MARK_NUM = 10;
    /**
     * 固定最多可以显示100个点
     */
    private static final int POINT_NUM = 100;
    /**
     * 点的大小
     */
    private static final int POINT_SIZE = 3;

    /**
     * 左右留空20dp
     */
    private static final int HORIZONTAL_PADDING_IN_DP = 20;
    /**
     * 上下留空10dp
     */
    private static final int VERTICAL_PADDING_IN_DP = 10;
    /**
     * Extra gap above the plotted maximum; doDraw takes it from the plot height and shifts points
     * down by it, so the top value does not touch the edge.
     */
    private static final int MAX_VALUE_TOP_PADDING_IN_DP = 10;

    /**
     * Controls both loops in run; resume sets it and pause clears it.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * True only between surfaceChanged and surfaceCreated or surfaceDestroyed; it gates every
     * lockCanvas call.
     */
    private final AtomicBoolean render = new AtomicBoolean();

    private final SurfaceHolder holder;
    private Thread renderThread;
    private final Rect rect;
    private final MonitorChartDataSet mDataSet;
    private final Paint mAxisPaint, mLinePaint, mPointPaint, mTextPaint, mGridPaint;
    /**x轴自适应的padding,单位px*/
    private final int horizontalPadding;
    /**y轴上下预留的padding,单位px*/
    private final int verticalPadding;
    private final int maxValueTopPadding;

    //数据来源
    private BlockingQueue<Float> mBlockingQueue;

    private String mUnit;

    public RealTimeMonitorChart(Context context) {
        this(context, null);
    }

    public RealTimeMonitorChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealTimeMonitorChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Puts the surface above the window; with the transparent format set below, the
        // semi-opaque background drawn each frame shows what is underneath.
        setZOrderOnTop(true);

        this.holder = this.getHolder();
        this.holder.addCallback(this);
        this.holder.setFormat(PixelFormat.TRANSPARENT);
        this.running.set(false);
        this.render.set(false);

        this.rect = new Rect();

        // The data set is created with POINT_NUM, the same count that doDraw uses to space the x
        // axis.
        this.mDataSet = new MonitorChartDataSet(POINT_NUM);
        horizontalPadding = DensityUtil.dip2px(getContext(), HORIZONTAL_PADDING_IN_DP);
        verticalPadding = DensityUtil.dip2px(getContext(), VERTICAL_PADDING_IN_DP);
        maxValueTopPadding = DensityUtil.dip2px(getContext(), MAX_VALUE_TOP_PADDING_IN_DP);

        mAxisPaint = new Paint();

        mLinePaint = new Paint();
        mLinePaint.setColor(Color.RED);
        mLinePaint.setStrokeWidth(POINT_SIZE);
        mLinePaint.setAntiAlias(true);

        mPointPaint = new Paint();
        mPointPaint.setStrokeWidth(POINT_SIZE);
        mPointPaint.setColor(Color.RED);

        mTextPaint = new Paint();
        // Paint text size is in pixels, so labels do not scale with screen density as the paddings
        // do.
        mTextPaint.setTextSize(20);

        mGridPaint = new Paint();
        mGridPaint.setColor(0XFFBABABA);
    }

    /**
     * A thread is started only when none exists, so repeated calls do not start a second one;
     * pause clears the field so that a later resume can start again.
     */
    public void resume() {
        if (renderThread == null) {
            this.running.set(true);
            this.renderThread = new Thread(this);
            this.renderThread.start();
        }
    }

    /**
     * running is cleared before the interrupt, so an interrupted take or sleep in run rereads it
     * and exits. The join is retried until the thread ends, which blocks the caller even if the
     * caller itself is interrupted.
     */
    public void pause() {
        this.running.set(false);
        if (renderThread != null) {
            this.renderThread.interrupt();
            boolean retry = true;
            while (retry) {
                try {
                    this.renderThread.join();
                    retry = false;
                    this.renderThread = null;
                } catch (InterruptedException e) {
                    // nothing
                }
            }
        }
    }

    /**
     * Waits until the surface has been sized (or pause() stops it), then draws one frame per value
     * taken from the queue; setBlockingQueue must have been called before resume().
     */
    @Override
    public void run() {
        // wait until surface view is ready
        while (running.get() && !render.get()) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                // pause(): running is read again
            }
        }

        while (running.get()) {
            try {
                // Blocks until a value arrives; the queue must be set before resume. Interruption
                // from pause lands in the catch below.
                float value = mBlockingQueue.take();
                mDataSet.add(value);

                // Values are kept even while the surface is gone, so the next frame shows
                // everything received in between.
                if (render.get()) {
                    Canvas canvas = this.holder.lockCanvas();
                    // lockCanvas can return null while the surface is unavailable; the frame is
                    // skipped but the value stays in the data set.
                    if (canvas != null) {
                        // Clears the previous frame, then paints white at alpha 200, because every
                        // frame redraws the whole chart.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawARGB(200, 255, 255, 255);
                        doDraw(canvas);
                        this.holder.unlockCanvasAndPost(canvas);
                    }
                }
            } catch (InterruptedException e) {
                // nothing
            }
        }
        DevLogger.debug(WoodpeckerConstants.TAG,
                "surface view worker thread: " + Thread.currentThread().getId() + " terminated");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.render.set(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.render.compareAndSet(false, true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.render.set(false);
    }

    private void doDraw(Canvas canvas) {
        canvas.drawLine(horizontalPadding, verticalPadding, horizontalPadding, getHeight() - verticalPadding, mAxisPaint);
        canvas.drawLine(horizontalPadding, getHeight() - verticalPadding, getWidth() - horizontalPadding, getHeight() - verticalPadding, mAxisPaint);

        // Example: width 1040 px and padding 20 px give (1040 - 40) / 100 = 10 px between points.
        float xStep = (float) (getWidth() - 2 * horizontalPadding) / POINT_NUM;
        float yStep = (float) (getHeight() - 2 * verticalPadding - maxValueTopPadding) / Y_MARK_NUM;

        // xIndexStep is 10, so labels sit at i = 0, 10, …, 90, ten labels in all. After 250 values
        // have been added, they read 150, 160, …, 240.
        int xIndexStep = POINT_NUM / X_MARK_NUM;
        for (int i = 0; i < POINT_NUM; i+=xIndexStep) {
            String text;
            // Labels the x axis from 0 until POINT_NUM values have come in, then shifts the labels
            // to the indices of the last POINT_NUM values.
            if (mDataSet.getAddedNum() < POINT_NUM) {
                text = String.valueOf(i);
            } else {
                text = String.valueOf(mDataSet.getAddedNum() - POINT_NUM + i);
            }
            mTextPaint.getTextBounds(text, 0, text.length(), rect);
            canvas.drawText(text, horizontalPadding + i * xStep - rect.width() / 2, getHeight() - verticalPadding + rect.height(), mTextPaint);
        }

        // The loop runs i from 0 through 5, giving six labels; with a maximum of 50 they read 0.0,
        // 10.0, …, 50.0, each one yStep above the last.
        float yValueStep = mDataSet.getMaxValue() / Y_MARK_NUM;
        for (int i = 0; i <= Y_MARK_NUM; i++) {
            String text = String.format("%.1f", i * yValueStep);
            mTextPaint.getTextBounds(text, 0, text.length(), rect);
            canvas.drawText(text, horizontalPadding - rect.width(), getHeight() - verticalPadding - i * yStep, mTextPaint);
            //坐标第一个点的上面不需要画线
            if (i > 0) {
                canvas.drawLine(horizontalPadding, getHeight() - verticalPadding - i * yStep, getWidth() - horizontalPadding, getHeight() - verticalPadding - i * yStep, mGridPaint);
            }
        }

        if (mUnit != null && mUnit.length() > 0) {
            mTextPaint.getTextBounds(mUnit, 0, mUnit.length(), rect);
            // The unit is centred on the y axis, inside the top padding band above the plot.
            canvas.drawText(mUnit, horizontalPadding - rect.width() / 2, (verticalPadding - rect.height()) / 2 + rect.height(), mTextPaint);
        }


        if (mDataSet.size() > 0) {
            int availableHeight = getHeight() - verticalPadding * 2 - maxValueTopPadding;
            // The maximum maps to verticalPadding + maxValueTopPadding, and 0 maps to getHeight()
            // - verticalPadding, which is the x axis. Point i is placed at horizontalPadding + i *
            // xStep.
            float preYPoint = (mDataSet.getMaxValue() - mDataSet.get(0)) / mDataSet.getMaxValue() * availableHeight + verticalPadding + maxValueTopPadding;
            canvas.drawCircle(horizontalPadding, preYPoint, POINT_SIZE, mPointPaint);
            // Each step draws a segment from the previous point to the current one, then a dot at
            // the current point, and carries its y forward.
            for (int i = 1;i < mDataSet.size();i++) {
                float curYPoint = (mDataSet.getMaxValue() - mDataSet.get(i)) / mDataSet.getMaxValue() * availableHeight +  verticalPadding + maxValueTopPadding;
                canvas.drawLine(horizontalPadding + (i-1) * xStep, preYPoint, horizontalPadding + i * xStep, curYPoint, mLinePaint);
                canvas.drawCircle(horizontalPadding + i * xStep, curYPoint, POINT_SIZE, mPointPaint);
                preYPoint = curYPoint;
            }
        }
    }

    public void setBlockingQueue(BlockingQueue<Float> blockingQueue) {
        mBlockingQueue = blockingQueue;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }
}
