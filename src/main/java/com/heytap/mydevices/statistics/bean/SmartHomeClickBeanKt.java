/*
 * String codes that tell whether a click came from the cards or from the menu.
 */
package com.heytap.mydevices.statistics.bean;

public final class SmartHomeClickBeanKt {
    public static final String CLICK_TYPE_CARDS = "1";
    public static final String CLICK_TYPE_MENU = "2";
}
