// Stand-in for the system UI "seedling" SDK's intent flags (com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum):
// start or end a live card.
package com.oplus.pantanal.seedling.bean;

public enum SeedlingIntentFlagEnum {
    START,
    END
}
