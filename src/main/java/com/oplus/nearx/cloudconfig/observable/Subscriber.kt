package com.oplus.nearx.cloudconfig.observable

/**
 * A subscriber of an [Observable]: takes each value it emits, and its errors.
 */
interface Subscriber : (Any?) -> Unit, ErrorSubscriber
