/*
 * Explains how to configure RPC fuzz testing and shows the current fuzz state. The status text is
 * chosen by comparing FuzzManager's fuzz type with its disabled, global and specific constants,
 * and the specific case also lists the fuzzed methods. The instruction text fills the host and
 * port from MockPanel into a URL template.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.mock.FuzzManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

public class FuzzPanel extends PanelBase {
    /**
     * The template has two %s slots, the IP first and then the port, filled by String.format in
     * onViewCreated.
     */
    private static final String INSTRUCTION = "1. 确保手机或者模拟器已经接入无线网络；\n" +
            "2. 在浏览器中输入 http://%s:%s/fuzzconfig，根据需要选择适当的配置，然后点击确认配置即可\n";

    @Override
    protected View createContentView() {
        return LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.panel_fuzz,getRootView(),false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        TextView status = (TextView) findViewById(R.id.fuzz_status);
        // A fuzz type that matches none of the three constants leaves the status view with the
        // text the layout gives it.
        if(FuzzManager.getInstance().getFuzzType() == FuzzManager.TYPE_FUZZ_DISABLED){
            status.setText("当前rpc fuzz功能已关闭，请在上面的网址中开启");
        }else if(FuzzManager.getInstance().getFuzzType() == FuzzManager.TYPE_FUZZ_GLOBAL){
            status.setText("当前rpc fuzz功能已开启，fuzz模式是对所有的rpc方法都进行fuzz，您可在上面的网址中修改此配置");
        }else if(FuzzManager.getInstance().getFuzzType() == FuzzManager.TYPE_FUZZ_SPECIFIC) {
            status.setText("当前rpc fuzz功能已开启，fuzz模式是仅对以下rpc方法进行fuzz\n" +
                    FuzzManager.getInstance().getFuzzedMethods() +
                    "\n您可在上面的网址中修改此配置");
        }

        TextView instruction = (TextView) findViewById(R.id.fuzz_instruction);
        instruction.setText(String.format(INSTRUCTION,MockPanel.getIp(),MockPanel.getPort()));
    }

    @Override
    protected String getTitleString() {
        return "如何配置rpc fuzz test";
    }
}
