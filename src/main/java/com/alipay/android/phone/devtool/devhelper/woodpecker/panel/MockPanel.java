/*
 * Shows how to mock RPC responses by filling the device's current Wi-Fi IPv4 address into an
 * instruction text, or a placeholder when no address is known.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.AppType;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

public class MockPanel extends PanelBase {

	/**
	 * A format string with one %s, which createContentView fills with the IP.
	 */
	public static final String instruction = "1. 确保手机或者模拟器已经接入无线网络；\n" + "2. 在浏览器中输入 http://%s:8088 查看RPC接口列表；\n"
			+ "3. 选择要mock的RPC接口，在JSON编辑器中编辑mock数据，点击上部的mock按钮即可；\n" + "4. 若有疑问请联系 @示例用户。";

    @Override
    protected View createContentView() {
        String ipPlaceholder = "<获取到的IP地址>";
        View view = LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.panel_mock, getRootView(), false);
        TextView tv = (TextView) view.findViewById(R.id.instruction);
        String ip = getIp();
        // getIp returns an empty string when Wi-Fi reports no address; the placeholder text is
        // used in its place.
        if (TextUtils.isEmpty(ip)) {
            ip = ipPlaceholder;
        }
        String instructionText = String.format(
				instruction,
				ip);
        tv.setText(instructionText);
        return view;
    }

	public static String getIp() {
		WifiManager wifiManager = (WifiManager) WoodpeckerUtil
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// WifiManager reports the address as an int, with 0 meaning no address;
		// Formatter.formatIpAddress turns any other value into dotted IPv4 form.
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return ip == 0 ? "" : Formatter.formatIpAddress(ip);
    }

    public static int getPort() {
        // The port is 8080 offset by AppType.CURRENT, so a CURRENT of 1 gives 8081.
        return AppType.CURRENT + 8080;
    }

    @Override
    protected String getTitleString() {
        return "如何mock RPC响应";
    }
}
