/*
 * Finds asset files named with the devhelper JSON suffix and parses them into one list of
 * DevJsonBean.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.content.Context;

import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.bean.DevJsonBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssetsUtils {
    public static final String suffix=".devhelper.json";
    public static List<String> devJsonFiles(Context context) {
        List<String>jsonFiles=new ArrayList<String>();
        try {
            // Lists only the asset root, not subfolders; e.g. "tools.devhelper.json" matches while
            // "tools.json" does not, and an IOException here yields an empty list.
            String[]files=context.getAssets().list("");
            if(files!=null){
                for (String fileName:files){
                    if (fileName.endsWith(suffix)){
                        jsonFiles.add(fileName);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonFiles;
    }
    public static List<DevJsonBean> forms(List<String> devhelperFiles,Context context){
        List<DevJsonBean> devJsonBeans=new ArrayList<DevJsonBean>();
        for (String fileName:devhelperFiles){
            // Beans from all the files are concatenated in the order of the given names.
            String text=FileUtils.readFileToString(fileName,context);
            devJsonBeans.addAll(DevJsonBean.formArray(text));
        }
        return devJsonBeans;
    }
}
