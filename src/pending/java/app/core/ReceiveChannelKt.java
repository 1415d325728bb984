/*
 * Static forwarders: each passes its arguments unchanged to one method in ChannelsKt__DeprecatedKt
 * or ChannelsKt__Channels_commonKt and returns that result. Every forwarder except cancelChannel
 * takes a trailing Continuation and returns Object. That follows Kotlin's compiled
 * suspend-function convention, so a Java caller must supply the continuation and be ready for the
 * suspended-marker result as well as a value. No checks or state are added here.
 */
package app.core;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import kotlinx.coroutines.channels.ChannelsKt__Channels_commonKt;
import kotlinx.coroutines.channels.ChannelsKt__DeprecatedKt;
import kotlinx.coroutines.channels.ReceiveChannel;

public abstract class ReceiveChannelKt {
  public static final Object firstOrNull(ReceiveChannel receiveChannel, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.a(receiveChannel, continuation);
  }

  /**
   * The only forwarder with no Continuation and a void result. It passes the throwable straight
   * through, including null.
   */
  public static final void cancelChannel(ReceiveChannel receiveChannel, Throwable th) {
    ChannelsKt__Channels_commonKt.a(receiveChannel, th);
  }

  public static final Object count(ReceiveChannel receiveChannel, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.b(receiveChannel, continuation);
  }

  /**
   * The index is forwarded unchanged, with no range check in this wrapper.
   */
  public static final Object elementAt(ReceiveChannel receiveChannel, int i, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.c(receiveChannel, i, continuation);
  }

  /**
   * The count is forwarded unchanged; this wrapper does not reject negative values.
   */
  public static final Object take(ReceiveChannel receiveChannel, int i, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.d(receiveChannel, i, continuation);
  }

  public static final Object filterBy(ReceiveChannel receiveChannel, Predicate predicate, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.e(receiveChannel, predicate, continuation);
  }

  public static final Object toCollection(ReceiveChannel receiveChannel, Collection c, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.f(receiveChannel, c, continuation);
  }

  public static final Object last(ReceiveChannel receiveChannel, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.g(receiveChannel, continuation);
  }

  public static final Object toSet(ReceiveChannel receiveChannel, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.h(receiveChannel, continuation);
  }

  public static final Object firstOrDefault(ReceiveChannel receiveChannel, Object e, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.i(receiveChannel, e, continuation);
  }

  public static final Object lastIndex(ReceiveChannel receiveChannel, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.j(receiveChannel, continuation);
  }

  public static final Object elementOrDefault(ReceiveChannel receiveChannel, Object e, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.k(receiveChannel, e, continuation);
  }

  public static final Object maxValue(ReceiveChannel receiveChannel, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.l(receiveChannel, continuation);
  }

  public static final Object maxWith(ReceiveChannel receiveChannel, Comparator comparator, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.m(receiveChannel, comparator, continuation);
  }

  public static final Object minWith(ReceiveChannel receiveChannel, Comparator comparator, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.n(receiveChannel, comparator, continuation);
  }

  public static final Object minValue(ReceiveChannel receiveChannel, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.o(receiveChannel, continuation);
  }

  public static final Object sum(ReceiveChannel receiveChannel, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.p(receiveChannel, continuation);
  }

  public static final Object drop(ReceiveChannel receiveChannel, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.q(receiveChannel, continuation);
  }

  public static final Object takeWhile(ReceiveChannel receiveChannel, Predicate predicate, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.r(receiveChannel, predicate, continuation);
  }

  public static final Object toMutableCollection(ReceiveChannel receiveChannel, Collection c, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.s(receiveChannel, c, continuation);
  }

  /**
   * Along with cancelChannel, this routes to ChannelsKt__Channels_commonKt rather than
   * ChannelsKt__DeprecatedKt.
   */
  public static final Object consumeAll(ReceiveChannel receiveChannel, Continuation continuation) {
    return ChannelsKt__Channels_commonKt.d(receiveChannel, continuation);
  }

  public static final Object toMap(ReceiveChannel receiveChannel, Map m, Continuation continuation) {
    return ChannelsKt__DeprecatedKt.t(receiveChannel, m, continuation);
  }
}
