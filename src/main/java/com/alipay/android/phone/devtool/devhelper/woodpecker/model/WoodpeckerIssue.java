/*
 * Plain record of one reported issue with its title, type, numeric id and time text.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

public class WoodpeckerIssue {
    public String title;
    public String type;
    public int    id;
    public String time;
}
