/*
 * Tool-group item that wipes the app's data after the user confirms. onClick shows a two-button
 * alert through the framework's application context. The confirm button calls clearAppData, and
 * the cancel button only dismisses the dialog. clearAppData picks a method by API level and
 * reports whether the wipe was started.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.api.IPanelBean;
import com.mpaas.android.dev.helper.utils.DevLogger;

/**
 * 清理应用数据
 *
 */
public class ClearDataItem implements IPanelBean {

    public static ClearDataItem create() {
        return new ClearDataItem();
    }

    @Override
    public Drawable icon(Context context) {
        return WoodpeckerUtil.getBundleDrawable(R.drawable.mdh_clear_data);
    }

    @Override
    public String title(Context context) {
        return "清理数据";
    }

    @Override
    public boolean onClick(Context context) {
        showConfirmClearDataDialog();
        return true;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }


    @Override
    public boolean enabled(Context context) {
        return true;
    }

    /**
     * Static, so it uses no item state and can be called without an instance.
     */
    static void showConfirmClearDataDialog() {
        WoodpeckerUtil.getApplicationContext();
        // The confirm listener runs clearAppData and ignores its boolean result.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().Alert(null, "确认清除数据？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearAppData();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns true when the wipe was started or requested, and false on failure. On API 19 and
     * later it calls ActivityManager.clearApplicationUserData and returns that result, showing a
     * toast when it reports false. Earlier versions run the package manager clear command for this
     * package.
     */
    public static boolean clearAppData() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Application app = WoodpeckerUtil.getApplicationContext();
                ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
                boolean result = am.clearApplicationUserData();
                if (!result) {
                    Toast.makeText(app, "清除数据失败", Toast.LENGTH_SHORT).show();
                }
                return result;
            } else {
                String command = "pm clear " + LauncherApplicationAgent.getInstance().getPackageName();
                // The process is started but neither waited for nor checked, so true is returned
                // whatever the command does.
                Runtime.getRuntime().exec(command);
            }
            return true;
        } catch (Exception e) {
            DevLogger.error(WoodpeckerConstants.TAG, null, e);
        }
        return false;
    }
}
