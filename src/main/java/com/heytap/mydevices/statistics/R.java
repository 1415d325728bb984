package com.heytap.mydevices.statistics;

public final class R {
    private R() {
    }
}
