/*
 * Shared constants for the mock tooling: a server port and the DevLogger tag.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock;

/**
 * Mocking功能的所有常量
 *
 */
public interface Constants {

    //WebServer端口
    int PORT = 8088;                        //服务端口
    String TAG = "mockit";
}
