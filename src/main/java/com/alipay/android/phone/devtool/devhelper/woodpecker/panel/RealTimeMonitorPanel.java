/*
 * Shows two switches that turn real-time memory and FPS monitoring on and off. Each switch starts
 * from its monitor's current state. Checking one starts its floating window and monitor, and
 * unchecking finishes and stops them. Tapping a wrapper row flips its switch, so both paths go
 * through the same listener; FPS monitoring below API 16 reverts the switch and shows a toast.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.FloatWinManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.FpsRealTimeMonitorFloatWin;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.MemoryRealTimeMonitorFloatWin;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.FpsRealTimeMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.MemoryRealTimeMonitor;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

/**
 * 实时监控面板
 */
public class RealTimeMonitorPanel extends PanelBase {

    private View memorySwitchWrapper;
    private Switch memorySwitch;

    private View fpsSwitchWrapper;
    private Switch fpsSwitch;

    @Override
    protected View createContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(WoodpeckerUtil.getApplicationContext());
        return layoutInflater.inflate(R.layout.panel_real_time_monitor,getRootView(),false);
    }

    @Override
    protected String getTitleString() {
        return "实时监控";
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        memorySwitchWrapper = findViewById(R.id.memory_monitor_switch_wrapper);
        memorySwitch = (Switch) findViewById(R.id.memory_monitor_switch);
        // The state is restored before the listener is attached, so restoring it starts or stops
        // nothing.
        memorySwitch.setChecked(MemoryRealTimeMonitor.getInstance().isMonitorOn());
        memorySwitchWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the switch fires onCheckedChanged, so a row tap and a direct switch tap
                // behave the same.
                memorySwitch.setChecked(!memorySwitch.isChecked());
            }
        });
        memorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    FloatWinManager.getInstance().start(MemoryRealTimeMonitorFloatWin.class,getTitleString());
                    MemoryRealTimeMonitor.getInstance().start();
                }else{
                    FloatWinManager.getInstance().finish(MemoryRealTimeMonitorFloatWin.class);
                    MemoryRealTimeMonitor.getInstance().stop();
                }
            }
        });
        fpsSwitchWrapper = findViewById(R.id.fps_monitor_switch_wrapper);
        fpsSwitch = (Switch)findViewById(R.id.fps_monitor_switch);
        fpsSwitch.setChecked(FpsRealTimeMonitor.getInstance().isMonitorOn());
        fpsSwitchWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fpsSwitch.setChecked(!fpsSwitch.isChecked());
            }
        });
        fpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    // JELLY_BEAN is API 16; below it the FPS window and monitor are not started.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        FloatWinManager.getInstance().start(FpsRealTimeMonitorFloatWin.class,getTitleString());
                        FpsRealTimeMonitor.getInstance().start();
                    }else{
                        // The listener is removed first, so unchecking does not run the off branch
                        // for a window that never started. From then on this switch has no
                        // listener for the life of this view.
                        fpsSwitch.setOnCheckedChangeListener(null);
                        fpsSwitch.setChecked(false);
                        Toast.makeText(getContext(),"此功能仅支持SDK16以上的设备",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    FloatWinManager.getInstance().finish(FpsRealTimeMonitorFloatWin.class);
                    FpsRealTimeMonitor.getInstance().stop();
                }
            }
        });
    }


}
