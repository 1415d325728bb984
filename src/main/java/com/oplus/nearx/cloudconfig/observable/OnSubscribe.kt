package com.oplus.nearx.cloudconfig.observable

/**
 * The source an [Observable] is created over.
 */
interface OnSubscribe
