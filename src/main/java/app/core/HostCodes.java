/*
 * Maps a CardHost to a string code: ASSISTANT gives "1", LAUNCHER "2", LOCK_SCREEN "6", and every
 * other host "3".
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.oplus.mydevices.domain.entities.model.CardHost;

public abstract class HostCodes {
  public static final String toHostCode(CardHost host) {
    Intrinsics.checkNotNull(host, "<this>");
    switch (host) {
      case ASSISTANT:
        return "1";
      case LAUNCHER:
        return "2";
      case LOCK_SCREEN:
        return "6";
      default:
        return "3";
    }
  }
}
