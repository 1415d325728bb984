package com.oplus.mydevices.domain.ports.env;

import kotlin.enums.EnumEntries;

import kotlin.enums.a_2;

/**
 * Only two environments exist, so any code that selects by Env must handle both.
 */
public enum Env {
      /**
       * 开发测试环境
       */
      DEV,
      /**
       * 产品环境
       */
      PRD;

      private static final EnumEntries $ENTRIES = a_2.a(values());

      public static EnumEntries getEntries() {
            return $ENTRIES;
      }
}
