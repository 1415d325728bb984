/*
 * Two environment constants, DEV then PRD. getEntries returns an EnumEntries list built once from
 * values() when the enum loads.
 */
package com.oplus.mydevices.domain.ports.env;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum Env {
      /**
       * 开发测试环境
       */
      DEV,
      /**
       * 产品环境
       */
      PRD;

      private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

      public static EnumEntries getEntries() {
            return $ENTRIES;
      }
}
