/*
 * Wraps an upstream flow as a channel flow operator that hands each value to the collector
 * unchanged, so buffering and context switching come from the inherited channel flow machinery.
 * The suppressions and opt-in are needed because the base class is internal to the coroutines
 * library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.core

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperator

internal class BufferedDeviceFlow<T>(flow: Flow<T>, context: CoroutineContext = EmptyCoroutineContext, capacity: Int = -3, overflow: BufferOverflow = BufferOverflow.SUSPEND) : ChannelFlowOperator<T, T>(flow = flow, context = context, capacity = capacity, onBufferOverflow = overflow) {
    override suspend fun flowCollect(collector: FlowCollector<T>) {
        flow.collect(collector)
    }


    /**
     * Returns the bare upstream flow.
     */
    override fun dropChannelOperators(): Flow<T> {
        return flow
    }

    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<T> {
        // Rebuilds the operator around the same upstream with the fused context, capacity and
        // overflow policy.
        return BufferedDeviceFlow(flow,  context,  capacity,  onBufferOverflow)
    }
}
