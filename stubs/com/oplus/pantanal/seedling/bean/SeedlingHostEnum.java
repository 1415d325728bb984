// Stand-in for the system UI "seedling" SDK's hosts a card can show in
// (com.oplus.pantanal.seedling.bean.SeedlingHostEnum).
package com.oplus.pantanal.seedling.bean;

public enum SeedlingHostEnum {
    StatusBar,
    Notification
}
