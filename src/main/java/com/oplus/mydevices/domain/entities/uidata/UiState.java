/*
 * Screen states whose JSON form is "0", "1" or "2" for SUCCESS, ERROR and LOADING. getState
 * returns the same number, which here also equals each constant's ordinal.
 */
package com.oplus.mydevices.domain.entities.uidata;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/**
 * 界面状态
 */
public enum UiState {
      // 成功
      @SerializedName("0")
      SUCCESS(0),
      // 错误
      @SerializedName("1")
      ERROR(1),
      // 加载状态
      @SerializedName("2")
      LOADING(2),;

      private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

      private final int state;

      UiState(int state) {
            this.state = state;
      }

      public static EnumEntries getEntries() {
            return $ENTRIES;
      }

      public final int getState() {
            return state;
      }
}
