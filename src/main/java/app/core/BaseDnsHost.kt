/*
 * Base for DNS host resolvers that hold a list of IP records and a shared cursor into it:
 * nextAddress hands out records in turn and wraps back to the start, currentAddress reads the
 * record under the cursor, and removeCurrent drops it. Subclasses fill records, set readyFlag and
 * call notifyIfReady so that a callback registered through onResponse fires. Results for each IP
 * are passed on to dnsLogic. A first-start flag is kept in shared preferences.
 */
package app.core

import android.content.Context
import android.util.Log
import com.heytap.connect_dns.HttpDnsLogic
import com.heytap.connect_dns.impl.SharedPreferenceKV
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseDnsHost(protected val context: Context, protected val url: String, protected val maxRetries: Int, protected val timeoutMillis: Int) : DnsResolver, ResponseCallback {
    protected val currentIndex = AtomicInteger(0)
    protected val readyFlag = AtomicBoolean(false)
    /**
     * Must be assigned before log or print is used, or the lateinit access throws.
     */
    protected lateinit var logger: DnsLogger

    protected var records : MutableList<IpInfo3>? = ArrayList()
    /**
     * Only one callback is kept, so a later onResponse call replaces the earlier one.
     */
    private var onDoneCallback: (() -> Unit)? = null
    protected var dnsLogic: HttpDnsLogic? = null;

    protected abstract val logTag: String

    companion object {
        var firstStartKey = "isAppFirstStart"
    }

    override fun reportResult(ip: String, result: StateFlags) {
        // Does nothing while dnsLogic is null.
        dnsLogic?.o(url, ip, result)
    }

    override fun onResponse(action: () -> Unit) {
        // If the host is already ready, the callback runs at once; otherwise it waits for a
        // subclass to call notifyIfReady after setting readyFlag.
        onDoneCallback = action
        notifyIfReady()
    }

    protected fun notifyIfReady(){
        if (readyFlag.get()) {
            onDoneCallback?.invoke()
        }
    }

    protected fun log(message: String) {
        message.print()
    }

    override fun ipList(): List<IpInfo3>? = records

    protected fun String.print(){
        logger.print(logTag, this)
    }

    override fun nextAddress(): DnsAddress? {
        val list = records;
        if (list == null || list.isEmpty()) return null
        var result : DnsAddress? = null
        synchronized(this) {
            Log.i("BaseDnsHost", records.toString())
            // The cursor moves past the returned record. With 3 records and the cursor at 3, the
            // next branch returns records[0] and sets the cursor to 1, so the following call
            // returns records[1].
            val index = currentIndex.getAndAdd(1)
            when {
                index < records!!.size -> {
                    result = toAddress(records!![index])
                }
                records!!.size > 0 -> {
                    currentIndex.set(1)
                    result = toAddress(records!![0])
                }
                else -> {}
            }
        }
        return result;
    }

    override fun removeCurrent() {
        val list = records;
        if (list == null || list.isEmpty()) return
        synchronized(this) {
            val index = currentIndex.get()
            // Only the list changes; the cursor stays, so it now points at the record that
            // followed the removed one.
            if (index in records!!.indices) records?.removeAt(index)
        }
    }

    override fun currentAddress(): DnsAddress? {
        val list = records;
        if (list == null || list.isEmpty()) return null
        var result : DnsAddress? = null
        synchronized(this) {
            Log.i("BaseDnsHost", records.toString())
            val index = currentIndex.get()
            when {
                index < records!!.size -> {
                    result = toAddress(records!![index])
                }
                // The cursor has run past the end, for example after removals, so it is reset to 0
                // and the first record is returned.
                records!!.size > 0 -> {
                    currentIndex.set(0)
                    result = toAddress(records!![0])
                }
                else -> {
                    result = null
                }
            }
        }
        return result;
    }

    protected fun resetIndex(){
        currentIndex.set(0)
    }

    protected fun isFirstStart():Boolean?{
        // Passes true as the default, so a key that was never written counts as a first start.
        return SharedPreferenceKV(context).get(firstStartKey, true) as Boolean?
    }

    protected fun clearFirstStart(){
        SharedPreferenceKV(context).put(firstStartKey, false)
    }

    private fun toAddress(ip: IpInfo3): DnsAddress {
        return DnsAddress(ip.ip, ip.port, ip.ttl, ip.weight)
    }
}
