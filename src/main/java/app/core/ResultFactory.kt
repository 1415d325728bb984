package app.core

import android.os.Bundle
import com.google.gson.Gson
import com.oplus.mydevices.domain.entities.response.BaseResponse

/**
 * Results of the IPC calls between the processes. A result Bundle carries the JSON of a
 * [BaseResponse] under "ipcResponse", which the calling side reads back with Gson; a result
 * string is that JSON alone.
 */
object ResultFactory {

    private const val KEY_IPC_RESPONSE = "ipcResponse"

    /**
     * The device center's answer to a bind that conflicts with the record it holds: the local row
     * is kept and the device is queued for the next sync.
     */
    private const val CODE_CONFLICT = 20001

    /** The code the smart-home server answers for a token that is no longer valid. */
    private const val CODE_TOKEN_INVALID = 3158

    @JvmStatic
    fun create(code: Int, msg: String): String = Gson().toJson(BaseResponse<Any>(code, msg, null))

    @JvmStatic
    @JvmOverloads
    fun create(result: Int, msg: String = "", data: Any? = null, bundle: Bundle? = null): Bundle {
        val response = Bundle()
        bundle?.let { response.putAll(it) }
        response.putString(KEY_IPC_RESPONSE, Gson().toJson(BaseResponse(result, msg, data)))
        return response
    }

    @JvmStatic
    fun buildResult(code: Int, msg: String): String = create(code, msg)

    @JvmStatic
    fun failure(code: Int, message: String): String = create(code, message)

    @JvmStatic
    fun result(code: Int): Bundle = create(code)

    @JvmStatic
    fun createResult(code: Int): Bundle = create(code)

    @JvmStatic
    fun build(code: Int, result: Any? = null): Bundle = create(code, data = result)

    @JvmStatic
    fun ipcError(code: Int, data: Any? = null): Bundle = create(code, data = data)

    @JvmStatic
    fun createBundle(code: Int, msg: String = "", data: Any? = null): Bundle = create(code, msg, data)

    @JvmStatic
    fun ipcSuccessBundle(response: Any?): Bundle {
        val bundle = Bundle()
        bundle.putString(KEY_IPC_RESPONSE, Gson().toJson(response))
        return bundle
    }

    @JvmStatic
    fun isSuccess(response: Any?): Boolean = (response as? BaseResponse<*>)?.code == 0

    @JvmStatic
    fun isConflict(response: Any?): Boolean = (response as? BaseResponse<*>)?.code == CODE_CONFLICT

    @JvmStatic
    fun isTokenInvalid(response: Any?): Boolean = (response as? BaseResponse<*>)?.code == CODE_TOKEN_INVALID
}
