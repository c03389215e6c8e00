/*
 * Endpoint URL constants for the defect service: each one is BASE_URL, an apiCode value, then the
 * APP_KEY fragment, e.g. CREATE_DEFECT is BASE_HOST followed by
 * ?apiCode=defect.create&appKey=YOUR_APP_KEY.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.event;

public class Host
{
    /**
     * Starts with & because it is appended after the apiCode parameter, which BASE_URL already
     * opens with ?.
     */
    public static final String APP_KEY = "&appKey=YOUR_APP_KEY";

    public static final String BASE_HOST = "https://defects.example/api/rest";

    /**
     * Each endpoint below appends its api code unencoded, so codes must stay URL-safe.
     */
    public static final String BASE_URL = BASE_HOST + "?apiCode=";

    //创建缺陷接口
    public static final String CREATE_DEFECT = BASE_URL + "defect.create" + APP_KEY;

    public static final String SEARCH_DEFECT = BASE_URL + "defect.search" + APP_KEY;

    //修改指派或测试者接口
    public static final String UPDATEASSIGNERORTESTER_DEFECT = BASE_URL + "defect.updateAssignerOrTester" + APP_KEY;

    //修改状态接口
    public static final String UPDATESTATUS_DEFECT = BASE_URL + "defect.updateStatus" + APP_KEY;

    //搜索模块接口
    public static final String MODULE_SEARCH = BASE_URL + "product.searchmodule" + APP_KEY;

    //用户角色接口
    public static final String USER_ROLE_SEARCH = BASE_URL + "searchMemberList" + APP_KEY;

    //上传附件接口
    public static final String UPLOAD_ATTACHMENT_SEARCH = BASE_URL + "attachment.upload" + APP_KEY;
}
