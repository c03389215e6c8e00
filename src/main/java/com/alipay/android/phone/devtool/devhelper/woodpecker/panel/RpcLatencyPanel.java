/*
 * Stores an RPC latency value in shared preferences under LATENCY_NUM_KEY, where a value above 0
 * means the latency is on. The switch shows or hides the input row. Turning it off writes 0, while
 * turning it on only clears the input. A value is saved only when confirm is pressed with a
 * positive number.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.utils.DevLogger;

/**
 * rpc延时设置面板
 */
public class RpcLatencyPanel extends PanelBase {

    /**
     * Long preference: 0 means off, and a positive value is the latency last confirmed.
     */
    public static final String LATENCY_NUM_KEY = "latency_num_key";

    Switch latencySwitch;

    View latencySettingWrapper;

    EditText latencyNum;

    View confirmBtn;


    @Override
    protected View createContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(WoodpeckerUtil.getApplicationContext());
        return layoutInflater.inflate(R.layout.panel_rpc_latency,getRootView(),false);
    }

    @Override
    protected String getTitleString() {
        return "rpc时延设置";
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        latencySwitch = (Switch) findViewById(R.id.latency_switch);
        latencySettingWrapper = findViewById(R.id.latency_setting_wrapper);
        latencyNum = (EditText)findViewById(R.id.latency_num);
        confirmBtn = findViewById(R.id.latency_confirm_btn);
        confirmBtn.setBackground(WoodpeckerUtil.getBundleDrawable(R.drawable.confirm_btn_bkg));
        long latencyNumValue = CacheUtil.getSharedPrefLong(LATENCY_NUM_KEY);
        // Example: a stored 300 shows the row, checks the switch and fills in "300". A stored 0
        // hides the row and leaves the switch off.
        latencySettingWrapper.setVisibility(latencyNumValue > 0 ? View.VISIBLE:View.GONE);
        // Checked before the listener is attached, so restoring an on state does not clear the
        // text.
        latencySwitch.setChecked(latencyNumValue > 0);
        if (latencyNumValue > 0){
            latencyNum.setText(String.valueOf(latencyNumValue));
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Empty or non-numeric text throws NumberFormatException, which is only
                    // logged. Zero or negative values are ignored without a message. In both cases
                    // the stored value stays as it was.
                    long value = Long.parseLong(latencyNum.getText().toString());
                    if (value > 0){
                        CacheUtil.putSharedPrefLong(LATENCY_NUM_KEY,value);
                        LauncherApplicationAgent
                                .getInstance()
                                .getMicroApplicationContext()
                                .Toast("设置成功",Toast.LENGTH_SHORT);
                    }
                }catch (Exception ex){
                    DevLogger.error(WoodpeckerConstants.TAG,null,ex);
                }
            }
        });
        latencySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    // Turning on does not write the preference; the old value stays until confirm
                    // saves a new one.
                    latencyNum.setText("");
                    latencySettingWrapper.setVisibility(View.VISIBLE);
                }else{
                    latencySettingWrapper.setVisibility(View.GONE);
                    CacheUtil.putSharedPrefLong(LATENCY_NUM_KEY,0);
                }
            }
        });
    }


}
