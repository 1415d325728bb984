/*
 * Collects trace records from callers and delivers them to a remote trace service over an AIDL
 * binder, binding to that service only when needed. addTrace2 passes each record to a
 * single-thread executor. There, realAddTrace2 sends it through the live proxy; if there is none,
 * it starts a bind and queues the record in pendingRecords until handleConnected flushes the
 * queue. Each send pushes back a main-looper message that unbinds after five idle minutes. A
 * failed or refused bind stores a timestamp in expTime and in preferences, which blocks rebinding
 * for the rest of that six-hour bucket.
 */
package com.oplus.utrace.sdk.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Looper
import android.os.Handler
import android.os.Message
import android.util.Log
import app.core.PrefUtils
import com.oplus.utrace.lib.IUTraceService
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.lib.UTraceRecordV2.RecordType
import com.oplus.utrace.lib.UTraceRecordV2.Status
import com.oplus.utrace.lib.UTraceRecordV2.StatusError
import com.oplus.utrace.sdk.UTraceApp
import com.oplus.utrace.sdk.UTraceContextV2
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object UTraceManager {

  /**
   * Set in handleConnected and cleared in unbindService; when it is non-null, records go straight
   * to the service instead of the queue.
   */
  @Volatile
  private var proxy: IUTraceService? = null
  /**
   * True from the bindService call until the connection callback runs or the bind fails; while it
   * is true, new records are queued without starting another bind.
   */
  @Volatile
  private var isBinding = false
  private val unbindHandler by lazy {
    HandlerFactory.create()
  }

  /**
   * -1 means not yet read from preferences, 0 means cleared, and a positive value is the time of
   * the last bind failure in epoch milliseconds.
   */
  @Volatile
  var expTime = -1L

  /**
   * Not thread-safe, so it is read and changed only from tasks running on executor.
   */
  private val pendingRecords = LinkedList<UTraceRecordV2>()
  /**
   * Maps a span ID to the caller name given with its START record, so later records for that span
   * without a name still carry it.
   */
  private val pendingNames = ConcurrentHashMap<String, String>()

  private val connection: ServiceConnection = ServiceConnectionImpl()

  //单线程线程池，保证ServiceConnection回调、MSG_UNBIND以及新增record的处理都在同一个线程中顺序执行
  private val executor: ExecutorService = Executors.newSingleThreadExecutor()

  private fun addRecordSafely(
    myCtx: UTraceContextV2,
    status: Status,
    callerName: String?,
    startTime: Long,
    endTime: Long,
    info: String,
    hasError: Int,
    statusCode: Int,
    recordType: RecordType,
    tags: Map<String, String>,
  ) {
    // Any failure while building or sending is logged, and that record is dropped.
    try {
      realAddTrace2(
        UTraceRecordV2(
          traceID = myCtx.traceID,
          spanID = myCtx.current,
          parentID = myCtx.parent,
          callerName = resolveCallerName(myCtx, status, callerName),
          startTime = startTime,
          endTime = endTime,
          status = status.value,
          info = info,
          statusCode = statusCode,
          hasError = hasError,
          recordType = recordType.value,
          spanType = myCtx.spanType,
          tags = tags
        )
      )
    } catch (t: Throwable) {
      Log.e("UTraceManager", "addTrace error: " + t.message)
    }
  }

  /**
   * spanID 映射 + 解析 callerName
   */
  private fun resolveCallerName(
    myCtx: UTraceContextV2,
    status: Status,
    callerName: String?
  ): String {
    // Example: with package "p", a START with callerName "X" returns "p(X)" and stores X; a later
    // END with no name finds X, returns "p(X)" and removes the entry. With no name and no entry,
    // the result is just "p".
    var finalCallerName = "${UTraceApp.pkgName}"

    // START 时记录映射，其他状态移除映射
    val cachedCallerName: String? =
      if (callerName.isNullOrBlank()) pendingNames[myCtx.current] else callerName

    if (!cachedCallerName.isNullOrBlank()) {
      finalCallerName += "($cachedCallerName)"
    }

    if (status == Status.START) {
      if (!callerName.isNullOrBlank()) {
        pendingNames[myCtx.current] = callerName
      }
    } else {
      pendingNames.remove(myCtx.current)
    }

    return finalCallerName
  }

  /**
   * 真正的添加trace逻辑
   */
  private fun realAddTrace2(uTraceRecordV2: UTraceRecordV2) {
    Log.d("UTraceManager", "realAddTrace() proxy=$proxy isBinding=$isBinding record=$uTraceRecordV2")
    // Three outcomes: the proxy sends the record; a bind is already in progress or starts now and
    // the record is queued; or the record is dropped because of the back-off window or a failed
    // bind.
    if (!tryProxyAddTrace2(uTraceRecordV2)) {
      if (!isBinding) {
        if (insideExpTimeWindow()) {
          Log.i("UTraceManager", "当前仍在同一个6小时时间段内，不予再次绑定")
          return
        }
        val bind = bindUTraceService()
        if (!bind) {
          return
        }
      }
      // Queued records are sent only by handleConnected; a null binding clears this queue.
      pendingRecords.add(uTraceRecordV2)
    }
  }

  /**
   * 提供给上层使用，实际的添加逻辑在 executor 中执行
   */
  fun addTrace2(
    myCtx: UTraceContextV2,
    startTime: Long,
    endTime: Long,
    status: Status,
    recordType: RecordType,
    statusCode: Int = 0,
    info: String = "",
    hasError: Int = StatusError.NO_ERROR.value,
    callerName: String? = null,
    tags: Map<String, String> = emptyMap()
  ) {
    Log.d(
      "UTraceManager",
      "addTrace() myCtx=$myCtx status=$status hasError=$hasError recordType=$recordType info=$info statusCode=${statusCode} startTime=$startTime endTime=$endTime"
    )
    // Running every record on the single executor keeps records in call order relative to
    // connection callbacks and unbinds.
    executor.submit {
      addRecordSafely(
        myCtx,
        status,
        callerName,
        startTime,
        endTime,
        info,
        hasError,
        statusCode,
        recordType,
        tags
      )
    }
  }

  /**
   * 判断组件是否支持
   */
  private fun isServiceAvailable(intent: Intent): Boolean {
    val context = UTraceApp.context
    val list =
      context?.packageManager?.resolveService(intent, PackageManager.GET_SERVICES)
    // Only confirms that the package manager resolves the component; it does not check that
    // binding will succeed.
    return list?.serviceInfo != null
  }

  /**
   * 通过aidl接口代理
   */
  private fun tryProxyAddTrace2(uTraceRecordV2: UTraceRecordV2): Boolean {
    Log.d("UTraceManager", "tryProxyAddTrace() proxy=$proxy isBinding=$isBinding record=${pendingRecords.size}")
    if (proxy == null) {
      return false
    }

    try {
      // Done before each send, so the idle-unbind deadline is always five minutes after the latest
      // traffic.
      resetUnbindMessage()
      // A result of 0 (also used when the proxy went null mid-call) lets START, ERROR and END
      // records send a second status payload; any other result skips it.
      if ((proxy?.addTrace(uTraceRecordV2.toTraceData()) ?: 0) == 0) {
        // START、ERROR、END 类型的记录需要额外上报
        if (uTraceRecordV2.recordType == RecordType.START.value ||
          uTraceRecordV2.recordType == RecordType.ERROR.value ||
          uTraceRecordV2.recordType == RecordType.END.value
        ) {
          proxy?.addTrace(uTraceRecordV2.toStatusData())
        }
      }
    } catch (e: SecurityException) {
      // A security failure still returns true, so the record counts as handled and is neither
      // queued nor used to trigger a rebind.
      Log.e("UTraceManager", "tryProxyAddTrace, addTrace list security error: ${e.message}")
    } catch (e: Throwable) {
      Log.e("UTraceManager", "tryProxyAddTrace, addTrace list error: ${e.message}")
      // Any other failure returns false, so realAddTrace2 may start a bind and queue the record.
      return false
    }
    return true
  }

  /**
   * 绑定服务
   */
  private fun bindUTraceService(): Boolean {
    // Candidates are checked in this order, and the first one that resolves is used.
    val packageNames = arrayOf("com.oplus.pantanal.ums", "com.oplus.utrace.agent")

    val intentList = packageNames.map {
      Intent().apply {
        component = ComponentName(it, "com.oplus.utrace.core.UTraceService")
      }
    }
    val intent = intentList.firstOrNull {
      Log.i("UTraceManager", "当前尝试解析的intent为 $it")
      isServiceAvailable(it)
    }
    if (intent == null) {
      Log.i("UTraceManager", "当前没有与之匹配的intent，开始记录当前时间戳")
      // Having no resolvable service starts the six-hour back-off, just like a bind exception
      // does.
      recordExpTime()
      return false
    } else {
      Log.i("UTraceManager", "当前满足条件的intent为 $intent")
    }

    try {
      val unused = UTraceApp.context?.let {
        // Set before bindService is called and reset if it returns false; a null context returns
        // false without changing the flag or recording expTime.
        isBinding = true
        val bound = it.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        if (!bound) {
          isBinding = false
        }
        bound
      } ?: kotlin.run {
        false
      }
      return unused
    } catch (t: Throwable) {
      isBinding = false
      Log.e("UTraceManager", t.message, t)
      recordExpTime()
      return false
    }
  }

  /**
   * 判断当前是否仍在同一个6小时时间窗口内
   */
  private fun insideExpTimeWindow(): Boolean {
    if (expTime == -1L) {
      val context = UTraceApp.context
      if (context == null) {
        Log.w("UTraceManager", "insideExpTimeWindow return false, context=null expTS=$expTime")
        return false
      } else {
        // Read from preferences once per process; after that, the in-memory value is used.
        expTime = PrefUtils.getLong(context, "exception_timestamp")
      }
    }
    if (expTime > 0) {
      val nowTime = System.currentTimeMillis()
      // Divides by 21600000 ms to get a six-hour bucket index. For example, a failure at 5:00 and
      // a check at 5:59 (same day, UTC) share bucket 0, so the result is true; at 6:00 the bucket
      // is 1, so the timestamp is cleared and the result is false. A clock earlier than expTime
      // also keeps the result true.
      val nowTimeEXP = nowTime / (6 * 60 * 60 * 1000)
      val expTimeEXP = expTime / (6 * 60 * 60 * 1000)
      if (nowTime >= expTime && nowTimeEXP != expTimeEXP) {
        clearExpTime()
        return false
      } else {
        Log.i(
          "UTraceManager", "insideExpTimeWindow return true " +
                  "\nnowTime:$nowTime,expTss:$expTime,nowTimeEXP:$nowTimeEXP,expTimeEXP:$expTimeEXP"
        )
        return true
      }
    } else {
      Log.w("UTraceManager", "insideExpTimeWindow return false, expTS=$expTime")
      return false
    }
  }

  private fun clearExpTime() {
    expTime = 0L
    val context = UTraceApp.context
    if (context != null) {
      PrefUtils.remove(context, "exception_timestamp")
    }
  }

  private fun resetUnbindMessage() {
    // 4097 is the unbind message, and 300000 ms is five minutes; removing it first keeps only one
    // pending message.
    unbindHandler.removeMessages(4097)
    unbindHandler.sendEmptyMessageDelayed(4097, 300000L)
    Log.d("UTraceManager", "resetUnbindMessage:Reset the 5-minute message")
  }

  private fun recordExpTime() {
    expTime = System.currentTimeMillis()
    val context = UTraceApp.context
    if (context != null) {
      PrefUtils.putLong(context, "exception_timestamp", expTime)
    }
  }

  private fun unbindService() {
    Log.d("UTraceManager", "unBindService()")
    unbindHandler.removeMessages(4097)
    var needUnbind = false
    // unbindService on the context is called only if a bind was started or a connection exists,
    // but the local state is reset either way.
    if (isBinding || proxy != null) {
      needUnbind = true
    }
    proxy = null
    isBinding = false
    if (needUnbind) {
      try {
        UTraceApp.context?.unbindService(connection)
      } catch (t: Throwable) {
        Log.e("UTraceManager", "unBindService error: ${t.message}.")
      }
    }
  }


  private object HandlerFactory {
    fun create(): UnbindHandler {
      // The main looper only provides the timer; the handler passes the real work back to
      // executor.
      val looper = Looper.getMainLooper()
      return UnbindHandler(looper)
    }

    /**
     * 用于取消绑定服务
     */
    class UnbindHandler(looper: Looper) : Handler(looper) {
      override fun handleMessage(msg: Message) {
        if (msg.what == 4097) {
          Log.d("UTraceManager", "handleMessage: 触发了MSG_UNBIND消息")
          // Moving the unbind onto executor orders it with record sends and connection handling.
          executor.submit {
            unbind()
          }

        }
      }

      private fun unbind() {
        unbindService()
      }
    }
  }

  private class ServiceConnectionImpl : ServiceConnection {

    /**
     * The service bound but returned no binder: start the back-off, release the binding, and
     * discard every queued record.
     */
    private fun handleNullBinding() {
      Log.w("UTraceManager", "因异常或云控开关关闭逻辑导致UTraceService返回null")
      recordExpTime()
      unbindService()
      pendingRecords.clear()
    }

    private fun handleConnected(utraceServiceBinder: IUTraceService?) {
      // Clearing isBinding here lets later records use the proxy directly.
      proxy = utraceServiceBinder
      isBinding = false
      resetUnbindMessage()

      // 清除异常窗口时间戳
      clearExpTime()

      // 逐条补发缓存的记录
      val iterator = pendingRecords.iterator()
      // Each queued record is removed after one send attempt, even if the send failed, so failed
      // records are not retried.
      while (iterator.hasNext()) {
        val r = iterator.next()
        tryProxyAddTrace2(r)
        iterator.remove()
      }
    }

    private fun handleDisconnected() {
      unbindService()
    }

    override fun onNullBinding(name: ComponentName?) {
      super.onNullBinding(name)
      executor.submit(::handleNullBinding)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
      Log.i("UTraceManager", "绑定成功 $name")
      // Only the binder conversion runs on the callback thread; all state changes happen on
      // executor.
      val utraceServiceBinder = IUTraceService.Stub.asInterface(service)
      executor.submit { handleConnected(utraceServiceBinder) }

    }

    override fun onServiceDisconnected(name: ComponentName?) {
      Log.d("UTraceManager", "onServiceDisconnected: Trigger onServiceDisconnected function")
      // A disconnect fully unbinds, so the next record starts a new bind, subject to the back-off
      // window.
      executor.submit(::handleDisconnected)
    }
  }
}
