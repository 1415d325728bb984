/*
 * Turns Parcelable objects into raw bytes and back, converts bytes to and from Base64 text, and
 * supplies values tied to the current process. The process id and its derived name are read once,
 * then reused by generateId and nameOrDefault.
 */
package app.parcel

import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.util.Base64
import java.util.concurrent.atomic.AtomicInteger

object ParcelUtils {
    private val counter = AtomicInteger()

    private val pidLazy = lazy { Process.myPid() }

    /**
     * Reading pid here means the first use of the name also triggers the pid lookup.
     */
    private val processNameLazy = lazy { "p_${this.pid}" }

    val pid: Int get() = pidLazy.value

    val processName: String get() = processNameLazy.value

    @JvmStatic
    fun <T> createFromBytes(creator: Parcelable.Creator<T>, bytes: ByteArray): T {
        return Parcel.obtain().run {
            unmarshall(bytes, 0, bytes.size)
            // unmarshall leaves the read position at the end, so it must be rewound before the
            // creator reads.
            setDataPosition(0)
            val result = creator.createFromParcel(this)
            recycle()
            return result
        }
    }

    @JvmStatic
    fun currentProcessName() = processName

    @JvmStatic
    fun encodeBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.DEFAULT)

    @JvmStatic
    fun marshall(parcelable: Parcelable): ByteArray {
        return Parcel.obtain().run {
            parcelable.writeToParcel(this, 0)
            this.marshall().also { recycle() }
        }
    }

    @JvmStatic
    fun decodeBase64(string: String): ByteArray = Base64.decode(string, Base64.DEFAULT)

    // Loopback-address prefix, then timestamp, masked counter and process id.
    @JvmStatic
    fun generateId(): String {
        // The counter is masked to 0..8191 and so repeats after 8192 calls; the pid is zero-padded
        // to five digits, so pid 42 gives 00042.
        return String.format("7f000001%d%d%05d",
            System.currentTimeMillis(),
            counter.getAndIncrement() and 0x1FFF,
            pid)
    }

    @JvmStatic
    fun nameOrDefault(name: String?): String {
        // Example: a null name gives p_1234 when the pid is 1234, while "main" gives s_main.
        if (name == null) return processName
        return "s_$name"
    }
}
