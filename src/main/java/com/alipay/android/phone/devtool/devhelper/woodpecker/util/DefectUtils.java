/*
 * Helpers that talk to a defect tracker over HTTP and prepare what goes into a defect report. Form
 * strings built by getQuery and its wrappers are posted through callTracker. callTracker keeps
 * only the query part of the given URL and sends it to the configured host. The reply goes through
 * toJSONObject and DefectResponse, and fastjson turns each list item into a DefectItem, ModuleItem
 * or ModuleRole. A network error or a status of 300 or above gives a null reply rather than an
 * exception. The remaining helpers name views by resource id, mark a view on a screenshot, map app
 * ids to bundle names and compare version strings, all without shared mutable state.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.alipay.android.phone.devtool.devhelper.woodpecker.event.Defect;
import com.alipay.android.phone.devtool.devhelper.woodpecker.event.DefectBuilder;
import com.alipay.android.phone.devtool.devhelper.woodpecker.event.DefectResponse;
import com.alipay.android.phone.devtool.devhelper.woodpecker.event.Host;
import com.alibaba.fastjson.JSON;
import com.alipay.mobile.framework.DescriptionManager;
import com.mpaas.android.dev.helper.logging.utils.IOUtils;
import com.mpaas.android.dev.helper.utils.DevLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class DefectUtils {

    private final static String TAG = DefectUtils.class.getSimpleName();

    /**
     * 获取View的resource id字符串
     *
     * @param view View对象
     * @return resource id字符串
     */
    public static String getResourcesName(View view) {
        String resourceName = null;
        if (view != null) {
            StringBuilder stringBuilder = new StringBuilder();
            int viewId = view.getId();
            Resources r = view.getResources();

            // A view without an id (0) yields an empty string, not null; a null view or an
            // unresolvable id yields null, so callers test with TextUtils.isEmpty to cover both.
            if (viewId == 0 || r == null) {
                return stringBuilder.toString();
            }

            try {

                // The top byte of a resource id is its package id: 0x7f is reported as "app", 0x01
                // as "android", and any other package is looked up by name. For example,
                // 0x7f0a0012 gives "app:id/" followed by its entry name.
                int raw_id = viewId & 0xff000000;

                String packageName;
                switch (raw_id) {
                    case 0x7f000000:
                        packageName = "app";
                        break;
                    case 0x01000000:
                        packageName = "android";
                        break;
                    default:
                        packageName = r.getResourcePackageName(viewId);
                        break;
                }
                String typeName = r.getResourceTypeName(viewId);
                String entryName = r.getResourceEntryName(viewId);
                stringBuilder.append(packageName);
                stringBuilder.append(":");
                stringBuilder.append(typeName);
                stringBuilder.append("/");
                stringBuilder.append(entryName);

            } catch (Resources.NotFoundException e) {
                return resourceName;
            }
            resourceName = stringBuilder.toString();
        }
        return resourceName;
    }

    /**
     * Returns the view's resource name with level 0, or climbs the parents, counting each step in
     * level, until one has a name or the root is reached. The message (in Chinese) then says the
     * view has no id and names that parent. For example, a view whose grandparent has an id gives
     * level 2. The result is null only for a null view.
     */
    public static Pair<String, Integer> getResourcesNameChecked(View view) {
        Pair<String, Integer> pair = null;
        if (view == null) {
            return pair;
        }
        int level = 0;
        String viewId = getResourcesName(view);
        if (TextUtils.isEmpty(viewId)) {
            View vp = view;
            while (null != (vp = (View) vp.getParent())) {
                level++;
                viewId = getResourcesName(vp);
                if (!TextUtils.isEmpty(viewId) || view.getRootView().equals(vp)) {
                    break;
                }
            }
            viewId = "此View没有id,其拥有id的父View为:" + getResourcesName(vp);
            // When the climb ended at a root without an id, the message and level are replaced so
            // no empty id is reported.
            if (view.getRootView().equals(vp) && TextUtils.isEmpty(getResourcesName(vp))) {
                viewId = "此View没有id,并且为本页面rootView";
                level = 0;
            }
        }
        pair = new Pair<>(viewId, level);
        return pair;
    }

    /**
     * Map 转成 key=value&key2=value2方式
     *
     * @param params 参数
     * @return key=value&key2=value2
     */
    public static String getQuery(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            result.append("&");
            try {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * The defect the tracker keeps under this title (the scans pass their "xxx检测(hash)" title),
     * or null when there is none or the tracker cannot be reached.
     */
    public static DefectResponse.DefectItem getDefectItem(String title) throws ExecutionException, InterruptedException {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        // The title is posted as "&title=..." to the search endpoint; the reply is turned into a
        // JSON object and parseResultMes extracts the result list.
        ArrayList defects = DefectResponse.parseResultMes(toJSONObject(callTracker(Host.SEARCH_DEFECT, getQuery(map))));
        if (ListUtil.isEmpty(defects)) {
            return null;
        }
        // Only the first match is used; fastjson maps that element onto DefectItem.
        return JSON.toJavaObject((JSON) defects.get(0), DefectResponse.DefectItem.class);
    }

    /**
     * The members of the bundle's Android module (the bundle name is the module's artifactId);
     * empty when the tracker knows no such module.
     */
    public static List<DefectResponse.ModuleRole> getModuleRoles(String bundleName) throws ExecutionException, InterruptedException {
        List<DefectResponse.ModuleRole> proposers = new ArrayList<>();
        if (TextUtils.isEmpty(bundleName)) {
            return proposers;
        }
        Map<String, String> map = new HashMap<>();
        map.put("artifactId", bundleName);
        ArrayList modules = DefectResponse.parseResultMes(toJSONObject(callTracker(Host.MODULE_SEARCH, getQuery(map))));
        if (!ListUtil.isEmpty(modules)) {
            for (Object o : modules) {
                DefectResponse.ModuleItem module = JSON.toJavaObject((JSON) o, DefectResponse.ModuleItem.class);
                // The search also answers the iOS module and modules whose name merely contains
                // the bundle name.
                if (DefectResponse.ModuleItem.PLATFORM_ANDROID.equalsIgnoreCase(module.getPlatform())
                        && bundleName.equals(module.getArtifactId())) {
                    // The first Android module with an exact artifactId match decides. Its numeric
                    // id, not the bundle name, keys the member lookup, and the loop stops there.
                    defectSearchMemberList(module.getId(), proposers);
                    break;
                }
            }
        }
        return proposers;
    }

    /**
     * Appends every member the role search returns to the caller's list, so an empty or failed
     * search leaves the list as it was.
     */
    private static void defectSearchMemberList(int moduleId, List<DefectResponse.ModuleRole> proposers) throws ExecutionException, InterruptedException {
        ArrayList members = DefectResponse.parseResultMes(toJSONObject(callTracker(Host.USER_ROLE_SEARCH, getSearchMemberListString(moduleId))));
        if (!ListUtil.isEmpty(members)) {
            for (Object o : members) {
                proposers.add(JSON.toJavaObject((JSON) o, DefectResponse.ModuleRole.class));
            }
        }
    }

    /**
     * 生成上传样式的组装map方式
     *
     * @param defectTitle    标题
     * @param assignerWorkNo 指派人工号
     * @param testerWorkNo   测试人工号
     * @param appVersion     客户端版本号
     * @param defectDescript 详细描述
     * @return Defect 实体类组装
     */
    public static Map<String, String> buildDefect(String defectTitle, int assignerWorkNo, int testerWorkNo, String appVersion, String defectDescript) {
        DefectBuilder builder = new DefectBuilder();
        //发布版本为客户端版本去掉最后一段
        Defect defect = builder.withTitle(defectTitle)
                .withAssignerWorkNo(assignerWorkNo)
                .withTesterWorkNo(testerWorkNo)
                .withClientVersion(appVersion)
                .withCreateReleaseVersion(appVersion.substring(0, appVersion.lastIndexOf(".")))
                .withDescription(defectDescript)
                .build();

        Map<String, String> defectMapResult = new HashMap<>();
        defectMapResult.put("title", defect.getTitle());
        defectMapResult.put("description", defect.getDescription());
        defectMapResult.put("createReleaseVersion", defect.getCreateReleaseVersion());
        defectMapResult.put("clientVersion", defect.getClientVersion());

        // The ids, reporter, project, source and cause come from the built Defect, not from the
        // parameters; each number is sent as a decimal string.
        defectMapResult.put("platformId", String.valueOf(defect.getPlatformId()));
        defectMapResult.put("classifyId", String.valueOf(defect.getClassifyId()));
        defectMapResult.put("priorityId", String.valueOf(defect.getPriorityId()));
        defectMapResult.put("severityId", String.valueOf(defect.getSeverityId()));
        //指派人工号
        defectMapResult.put("assignerWorkNo", String.valueOf(defect.getAssignerWorkNo()));
        //测试人工号
        defectMapResult.put("testerWorkNo", String.valueOf(defect.getTesterWorkNo()));
        defectMapResult.put("reporterWorkNo", String.valueOf(defect.getReporterWorkNo()));
        defectMapResult.put("projectUniqueId", defect.getProjectUniqueId());
        defectMapResult.put("source", defect.getSource());
        defectMapResult.put("causeId", String.valueOf(defect.getCauseId()));

        //状态固定为2
        defectMapResult.put("statusId", String.valueOf(DefectResponse.OPEN));
        return defectMapResult;
    }


    public static Defect createDefect(String query) throws ExecutionException, InterruptedException {

        // query is the form body to post, such as getQuery applied to a buildDefect map.
        // toJSONObject turns no reply or a non-JSON reply into null before parseDefect sees it.
        String response = callTracker(Host.CREATE_DEFECT, query);
        return DefectResponse.parseDefect(toJSONObject(response));
    }


    /**
     * content is a whole tracker call as the scans write it (their own host, then apiCode, appKey
     * and the parameters); it goes to the tracker this build is set to.
     */
    public static void defectApi(String content) throws ExecutionException, InterruptedException {
        // The body is empty and the reply is discarded, so a failure shows only in the log.
        callTracker(content, null);
    }

    /**
     * Sends one tracker call and returns the reply body, or null when the tracker cannot be reached
     * or refuses. The tracker lives at the setting "woodpecker.defect.host" (a System property,
     * read on every call; the default is Host.BASE_HOST); url supplies what follows its '?'
     * (apiCode, appKey, parameters) and query, form-encoded as getQuery writes it, is posted.
     */
    private static String callTracker(String url, String query) {
        // A null query still sends a POST, with an empty body.
        return callTracker(url, "application/x-www-form-urlencoded; charset=UTF-8",
                query == null ? new byte[0] : query.getBytes(Charset.forName("UTF-8")));
    }

    private static String callTracker(String url, String contentType, byte[] body) {
        int q = url.indexOf('?');
        String target = System.getProperty("woodpecker.defect.host", Host.BASE_HOST) + (q < 0 ? "" : url.substring(q));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            // Connecting and reading each wait at most 15 seconds; a timeout is an IOException and
            // so yields null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            // Any status of 300 or above, redirects included, is logged and gives null; the input
            // stream is read only for lower codes.
            if (code >= 300) {
                DevLogger.warn(TAG, "tracker answered " + code + " to " + target);
                return null;
            }
            InputStream in = connection.getInputStream();
            byte[] reply = IOUtils.toByteArray(in);
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return new String(reply, "UTF-8");
        } catch (IOException e) {
            DevLogger.warn(TAG, "tracker not reached: " + target + " " + e);
            return null;
        } finally {
            // The connection is released on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * null for no reply or a reply that is not a JSON object.
     */
    private static JSONObject toJSONObject(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            DevLogger.warn(TAG, "tracker reply is no JSON object: " + response);
            return null;
        }
    }

    /**
     * 注意uniqueId的传入是自己的moduleId，不要苯以为传入项目id就行了
     * 来查询自己所在的模块
     *
     * @param uniqueId 拿到自己moduleId
     */
    public static String getSearchMemberListString(int uniqueId) {
        // The same id fills both moduleId and uniqueId, with type "Module": 42 gives
        // "&type=Module", "&moduleId=42" and "&uniqueId=42" in HashMap order.
        Map<String, String> map = new HashMap<>();
        map.put("type", "Module");
        map.put("moduleId", "" + uniqueId);
        map.put("uniqueId", "" + uniqueId);
        return getQuery(map);
    }


    /**
     * Form string for a status change: ("d1", 3) gives the pairs defectId=d1 and statusId=3, each
     * led by '&'.
     */
    public static String getUpdateMapString(String defectId, int status) {
        Map<String, String> statusMap = new HashMap<>();
        statusMap.put("defectId", defectId);
        statusMap.put("statusId", "" + status);
        return DefectUtils.getQuery(statusMap);
    }


    /**
     * 返回修改指派和测试人工号映射map参数String化的参数
     *
     * @return 重新指派修改的参数String
     */
    public static String getUpdateAssignerOrTesterMapString(String defectId, int assignerWorkNo, int testerWorkNo) {
        Map<String, String> assignerMap = new HashMap<>();
        assignerMap.put("defectId", defectId);
        assignerMap.put("assignerWorkNo", "" + assignerWorkNo);
        assignerMap.put("testerWorkNo", "" + testerWorkNo);
        return getQuery(assignerMap);
    }

    public static String getBundleName(String appId) {
        // Bundle names are cached in shared preferences keyed by appId. On a miss, the
        // DescriptionManager result is handed to the cache. An empty result is handed over too,
        // but it is looked up again on the next call because the check is isEmpty.
        String bundleName = CacheUtil.getSharedPrefString(appId);
        if (TextUtils.isEmpty(bundleName)) {
            DescriptionManager mgr = DescriptionManager.createInstance(WoodpeckerUtil.getApplicationContext());
            bundleName = mgr.getBundleNameByAppId(appId);
            CacheUtil.putSharedPrefString(appId, bundleName);
        }
        return bundleName;
    }

    /**
     * Attaches the bitmap, as a PNG, to the defect with this id.
     */
    public static void uploadDefectAttachment(Bitmap bitmap, String id) throws ExecutionException, InterruptedException {
        if (bitmap == null || TextUtils.isEmpty(id)) {
            return;
        }
        // The boundary carries the current time in milliseconds. The same string opens each part
        // and, followed by "--", closes the body.
        String boundary = "----woodpecker" + System.currentTimeMillis();
        StringBuffer head = new StringBuffer();
        // The helper gets the buffer, the field name defectId with its value, a content type and
        // the opening boundary line. The file part, named after the id with a .png suffix, follows
        // it.
        AccessibilityCheckMonitorHelper.addMultipartData(head, "defectId", id, "text/plain", "--" + boundary + "\r\n");
        head.append("--").append(boundary).append("\r\n");
        head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(id).append(".png\"\r\n");
        head.append("Content-Type: image/png\r\n\r\n");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            body.write(head.toString().getBytes("UTF-8"));
            // PNG is lossless, so the quality 100 has no effect; the image bytes follow the part
            // headers directly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, body);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // A write failure drops the upload without any message.
            return;
        }
        // The defect id also travels in the URL; callTracker keeps the part from its first '?' and
        // posts the multipart body under this boundary.
        callTracker(Host.UPLOAD_ATTACHMENT_SEARCH + "&defectId=" + id, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    /**
     * Paints a translucent red box (alpha 100 of 255) over v's area directly onto cur and returns
     * that same bitmap, which must be mutable; the result is null when either argument is null.
     * The coordinates come from getLocationInWindow, so the box lines up only when cur's origin is
     * the window's top-left.
     */
    public static Bitmap drawErrorView(Bitmap cur, View v) {
        Bitmap bmp = null;
        if (v != null && cur != null) {
            Canvas canvas = new Canvas(cur);
            Paint p = new Paint();
            p.setColor(Color.RED);
            p.setAlpha(100);
            int location[] = new int[2];
            v.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            int width = v.getWidth();
            int height = v.getHeight();
            canvas.drawRect(x, y, x + width, y + height, p);
            bmp = cur;
        }
        return bmp;
    }

    /**
     * Returns the view's own drawing-cache bitmap, built here. Caching is left enabled and the
     * bitmap belongs to the view, so a later rebuild of the cache can change it.
     */
    public static Bitmap getRootViewDrawingCache(View root) {
        Bitmap cur = null;
        if (root != null) {
            root.setDrawingCacheEnabled(true);
            root.buildDrawingCache();
            cur = root.getDrawingCache();
        }
        return cur;
    }

    //比较真实的版本号 1.0.0.4 与 1.0.0.21
    public static int compareVersion(String curVersion, String remoteVersion) {
        if (curVersion.equals(remoteVersion)) {
            return 0;
        }
        String[] versionArray1 = curVersion.split("\\.");
        String[] versionArray2 = remoteVersion.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArray1.length, versionArray2.length);
        int diff = 0;
        while (idx < minLength
                && (diff = Integer.parseInt(versionArray1[idx]) - Integer.parseInt(versionArray2[idx])) == 0) {
            ++idx;
        }
        if (diff != 0) {
            diff = diff > 0 ? 1 : -1;
        } else {
            for (int i = idx; i < versionArray1.length; i++) {
                if (Integer.parseInt(versionArray1[i]) > 0) {
                    return 1;
                }
            }

            for (int i = idx; i < versionArray2.length; i++) {
                if (Integer.parseInt(versionArray2[i]) > 0) {
                    return -1;
                }
            }
        }

        return diff;
    }


}
