package com.oplus.mydevices.domain.entities.plugin;

/**
 * 点击事件类型
 */
public final class ClickEventKt {
    //初始化
    private static final int FORMAT_INIT = 1;
    //字符串
    private static final int FORMAT_STRING = 2;
    //布尔
    private static final int FORMAT_BOOLEAN = 3;
}
