/*
 * Serves the ui_interface remote method by mapping a sub-method name onto a UiInterfaceManager
 * call for the capsule. syncProcess dispatches on the method string. The query and hide calls need
 * no input. Update and show read a JSON string from extras under "capsule", parse it into
 * CapsuleInfo with Gson and pass it on. The ResultFactory code is 1 for an unknown method or blank
 * input, and 0 otherwise.
 */
package app.core

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.capsule.UiInterfaceManager
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo

class UiInterfaceProcessor(private val uiInterfaceManager: UiInterfaceManager) :
    RemoteProcessor {

    companion object {
        const val TAG = "UIInterfaceProcessor"
        const val METHOD = "ui_interface"

        // hide_capsule 方法表示隐藏灵动胶囊
        const val CAPSULE_HIDE = "hide_capsule"

        // update_capsule 方法表示更新灵动胶囊 capsule 是灵动胶囊的控制信息实体类 json字符串
        const val CAPSULE_UPDATE = "update_capsule"

        // is_capsule_show 方法表示灵动胶囊是否正在展示
        const val CAPSULE_SHOW = "is_capsule_show"

        // show_capsule 方法表示展示灵动胶囊 capsule 是灵动胶囊的控制信息实体类 json字符串
        const val CAPSULE_CAPSULE = "show_capsule"

        // 灵动胶囊 控制信息
        const val CAPSULE = "capsule"
    }

    override fun getMethodName(): String {
        return METHOD
    }

    override fun process(method: String?, arg: String?, extras: Bundle?, version: Int): String {
        // Delegates entirely to the inherited RemoteProcessor behaviour.
        return super.process(method, arg, extras, version)
    }

    override suspend fun syncProcess(
        method: String?,
        arg: String?,
        extras: Bundle?,
        version: Int
    ): Any? {
        Logger2.logger.debugWithTag(TAG, "params: $method")
        when (method) {
            CAPSULE_SHOW -> {
                val isCapsuleShow = uiInterfaceManager.isCapsuleShow()
                return ResultFactory.create(0, data = isCapsuleShow)
            }

            CAPSULE_HIDE -> {
                val isSuccess = uiInterfaceManager.hideCapsule()
                return ResultFactory.create(0, data = isSuccess)
            }

            CAPSULE_UPDATE -> {
                val arguments = extras?.getString(CAPSULE)
                // A missing extras Bundle, a missing key and a blank string all end here with code
                // 1 and data false.
                if (arguments.isNullOrBlank()) {
                    return ResultFactory.create(1, data = false)
                }

                val capsuleInfo: CapsuleInfo? = try {
                    // LONG_OR_DOUBLE makes untyped JSON numbers inside CapsuleInfo come out as
                    // Long when integral (3 becomes 3L) and as Double otherwise (3.5), instead of
                    // Gson's default of always Double. A new Gson is built on every call.
                    val typeAdapter: GsonBuilder = GsonBuilder()
                    val gsonBuilder: Gson = typeAdapter
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()

                    gsonBuilder.fromJson(
                        arguments,
                        object : TypeToken<CapsuleInfo>() {}.type
                    )
                } catch (e: Exception) {
                    Logger2.logger.errorThrowable(throwable = e)
                    null
                }

                // If parsing failed, the manager is not called and the result is code 0 with data
                // null, unlike the code 1 and false returned for blank input.
                val isSuccess = capsuleInfo?.let {
                    uiInterfaceManager.updateCapsule(capsuleInfo)
                }

                return ResultFactory.create(0, data = isSuccess)
            }

            CAPSULE_CAPSULE -> {
                // Same parsing as the update branch, but the parsed capsule goes to showCapsule.
                val arguments = extras?.getString(CAPSULE)
                if (arguments.isNullOrBlank()) {
                    return ResultFactory.create(1, data = false)
                }

                val capsuleInfo: CapsuleInfo? = try {
                    val typeAdapter: GsonBuilder = GsonBuilder()
                    val gsonBuilder: Gson = typeAdapter
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()

                    gsonBuilder.fromJson(
                        arguments,
                        object : TypeToken<CapsuleInfo>() {}.type
                    )
                } catch (e: Exception) {
                    Logger2.logger.errorThrowable(throwable = e)
                    null
                }
                val isSuccess = capsuleInfo?.let {
                    uiInterfaceManager.showCapsule(capsuleInfo)
                }

                return ResultFactory.create(0, data = isSuccess)
            }
        }

        // Reached for a null or unrecognised method; the result carries code 1 and no data.
        Logger2.logger.warnWithTag(TAG, "don't define this params")
        return ResultFactory.create(1)
    }

}
