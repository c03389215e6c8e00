/*
 * Translates a panel group name into its IPanelBean index.
 */
package com.mpaas.android.dev.helper.api;

public class IPanelBeanGroupIndex {

    public static int groupId(String group){
        // Matching is exact and case-sensitive; null or any other name, for example "log", yields
        // -1.
        return IPanelBean.GROUP_LOG.equals(group) ? IPanelBean.GROUP_LOG_INDEX :
                IPanelBean.GROUP_TOOL.equals(group) ? IPanelBean.GROUP_TOOL_INDEX :
                        IPanelBean.GROUP_UI.equals(group) ? IPanelBean.GROUP_UI_INDEX :
                                IPanelBean.GROUP_OTHER.equals(group) ? IPanelBean.GROUP_OTHER_INDEX : IPanelBean.GROUP_DEFAULT_INDEX;
    }
}
