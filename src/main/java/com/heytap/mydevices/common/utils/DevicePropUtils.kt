/*
 * Gathers device and user facts for the connection features. The platform comes from the board
 * property, device form and software features from the feature config manager, and user identity
 * from UserManager and the current user id. Numeric levels come from a_2.c and the platform level
 * utils. Many answers are worked out once: in lazy properties, in foldDevice at object
 * initialization, and in nullable or sentinel fields for the fold remap flags and the ability
 * level. Higher checks are built from lower ones. isSupportSynergy needs the linker package plus
 * multi-screen or TV cast, isSupportMultiScreen needs the system user and the PC connect feature,
 * and getRemoteControlState folds multi-screen and the remote control package into one code.
 * Answers built on hasFeature turn any failure, and an OS below the legacy threshold, into false.
 */
package com.heytap.mydevices.common.utils

import android.content.Context
import android.content.Intent
import android.os.UserManager
import android.telephony.OplusTelephonyManager
import app.core.Logger2
import app.core.OplusVersion
import app.core.AppUtils
import com.heytap.mydevices.common.BaseApplication
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.coreapp.appfeature.a_2
import com.oplus.multiuser.OplusMultiUserManager
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.os.OplusBuild
import com.oplus.util.OplusPlatformLevelUtils
import com.oplus.wrapper.app.ActivityManager
import com.oplus.wrapper.os.SystemProperties
import java.util.Locale

@Suppress("INACCESSIBLE_TYPE")
object DevicePropUtils {

    /**
     * Null means not yet computed; once set, isFoldRemapDisplayDisabled returns it without calling
     * hasFeature again.
     */
    private var foldRemapDisabled: Boolean? = null
    /**
     * Same caching for the enabled check. The two flags are opposites only on fold devices; on
     * other devices both end up false.
     */
    private var foldRemapEnabled: Boolean? = null

    /**
     * -1 marks a value not yet read. getAbilityLevel reads again on every call while the field is
     * still -1, including when a_2.c returns the -1 default it was given.
     */
    private var abilityLevel: Int = -1
    // ========== 缓存属性 ==========
    /** MTK 平台缓存 */
    val isMtk: Boolean by lazy { isMTKPlatform() }
    /** 平板设备缓存 */
    val isTablet: Boolean by lazy { hasFeature("oplus.hardware.type.tablet") }

    /** PC Connect 功能缓存 */
    val isPCConnectFeature: Boolean by lazy { hasPCConnectFeature() }
    /** Fluid Entry 功能缓存 */
    val isSupportFluidEntry: Boolean by lazy{  hasFeature("oplus.software.support_fluid_entry") }
    /** 折叠屏设备缓存 */
    private val foldDevice: Boolean = hasFeature("oplus.hardware.type.fold")

    /** 高斯等级缓存 */
    val gaussianLevel: Int by lazy { getPlatformGaussianLevel(BaseApplication.context) }

    /**
     * 是否支持投屏
     */
    @JvmStatic
    fun isSupportSynergy(context: Context):Boolean{
        // The && short-circuits, so when the linker package is missing, neither multi-screen nor
        // TV cast is checked. Example: installed, secondary user on an MTK board gives false ||
        // false, which is false.
        val result = AppUtils.isAppInstalled(context, "com.oplus.linker") &&
                (isSupportMultiScreen(context) || isSupportTvCast(context))
        // The log checks the installation again instead of reusing result, so the logged flag is
        // the package check alone.
        Logger2.logger.debugWithTag("DevicePropUtils", "isSupportSynergy = $result, " +
                "op isAppInstalled = ${AppUtils.isAppInstalled(context, "com.oplus.linker")}")
        return result
    }

    /**
     * 是否支持TV
     * 只要不是 MTK 平台或者有系统主用户权限就打开
     */
    @JvmStatic
    public fun isSupportTvCast(context: Context): Boolean {
        // Being the system user is enough on its own; otherwise any board that is not MTK
        // qualifies.
        val isFeatureEnabled = isSystemUser(context) || !isMtk
        Logger2.logger.infoWithTag("DevicePropUtils", "isSupportTvCast: $isFeatureEnabled")
        return isFeatureEnabled
    }

    /**
     * 是否是系统主用户（个人中心非分身）
     */
    @JvmStatic
    fun isSystemMainUser(): Boolean {
        val currentUserId = ActivityManager.getCurrentUser()
        // Only user id 0 returns true; the clone id from the multi-user manager and every other id
        // both return false, and these branches differ only in their log text.
        when (currentUserId) {
            0 -> {
                // It's system user
                Logger2.logger.debugWithTag("DevicePropUtils", "It's system user")
                return true
            }
            OplusMultiUserManager.getInstance().multiSystemUserId -> {
                // It's system clone
                Logger2.logger.debugWithTag("DevicePropUtils", "It's system clone:$currentUserId")
                return false
            }
            else -> {
                Logger2.logger.debugWithTag("DevicePropUtils", "It's client user:$currentUserId")
                return false
            }
        }
    }

    /**
     * 是否是系统主用户
     */
    @JvmStatic
    public fun isSystemUser(context: Context): Boolean {
        val userManager = context.getSystemService(Context.USER_SERVICE)
        // A missing service, or one that is not a UserManager, reads as false instead of throwing.
        val sysUser = (userManager as? UserManager)?.isSystemUser ?: false
        Logger2.logger.debugWithTag("DevicePropUtils", "isSystemUser: $sysUser")
        return sysUser
    }

    /**
     * 是否为平板
     */
    @JvmStatic
    fun isTabletDevice(): Boolean {
        val res = isTablet
        Logger2.logger.debugWithTag("DevicePropUtils", "isTabletDevice :$res")
        return res
    }

    /**
     * 获取能力品价
     */
    @JvmStatic
    fun getAbilityLevel(): Int {
        if (abilityLevel == -1) {
            abilityLevel = a_2.c(
                BaseApplication.context.contentResolver,
                "com.oplus.linker.ability_level",
                -1
            )
        }
        Logger2.logger.debugWithTag("DevicePropUtils", "getAbilityLevel, sAbilityLevel:$abilityLevel")
        return abilityLevel
    }

    /**
     * The linker's cast mode, from its app feature: 0 offers only the main connection, any other
     * mode offers the cast ones too, and 2 leaves out the Mac category. Absent, it reads 0.
     */
    @JvmStatic
    fun getCastMode(): Int {
        // Read on every call with 0 as the default; unlike getAbilityLevel, the result is not
        // cached.
        val castMode = a_2.c(BaseApplication.context.contentResolver, "com.oplus.linker.cast_mode", 0)
        Logger2.logger.debugWithTag("DevicePropUtils", "getCastMode: $castMode")
        return castMode
    }

    /**
     * 能力级别1
     */
    @JvmStatic
    fun isAbilityLevel1():Boolean = getAbilityLevel() == 1

    /**
     * 能力级别2
     */
    @JvmStatic
    fun isAbilityLevel2():Boolean = getAbilityLevel() == 2

    /**
     * 能力级别是否支持
     */
   @JvmStatic
   fun isAbilityLevelSupported():Boolean = isAbilityLevel1() || isAbilityLevel2()


    /**
     * 是否为新版界面
     */
    @JvmStatic
    fun isNewUi(): Boolean = hasFeature("oplus.software.mydevices.new_ui")

    @JvmStatic
    fun getDeviceType(): DeviceType {
        // There are only two outcomes, so a fold device counts as PHONE unless it also reports the
        // tablet feature.
        return if (isTabletDevice()) DeviceType.PAD else DeviceType.PHONE
    }

    /** 获取 MTK 平台标识 */
    @JvmStatic
    public fun isMTKPlatform(): Boolean {
        // Lower-cases the board name with the default locale and tests the "mt" prefix; an unset
        // property gives "" and so false, and a read failure is logged and also gives false.
        return try{
            SystemProperties.get("ro.board.platform","")
                .lowercase(Locale.getDefault()).startsWith("mt")
        }catch (e: Exception){
            Logger2.logger.warnWithTag("DevicePropUtils", "isMTKPlatform: ", e)
            false
        }.also {
            Logger2.logger.debugWithTag("DevicePropUtils", "isMTKPlatform: $it")
        }
    }

    /**
     * 是否为手机
     */
    @JvmStatic
    fun isPhoneDevice(): Boolean {
        // This is the plain negation of the cached tablet flag, so each device is exactly one of
        // phone or tablet here.
        val res = !isTablet
        Logger2.logger.debugWithTag("DevicePropUtils", "isPhoneDevice :$res")
        return res
    }


    /** The phone's brand as the build names it, for the statistics of the capsule clicks. */
    val industrialBrand: String
        get() = android.os.Build.BRAND ?: ""

    @JvmStatic
    fun getMarketName(): String {
        // Starts at the same default text the property read uses, so the catch can return it when
        // the read throws.
        var marketName: String = "OPLUS"
        return try {
            marketName = SystemProperties.get("ro.vendor.oplus.market.name", "OPLUS")
            marketName
        } catch (e: Exception) {
            Logger2.logger.logError("DevicePropUtils", "get market name error: " + e.message)
            marketName
        }
    }

    /**
     * 是否支持高斯模糊
     */
    @JvmStatic
    fun isGaussianLevelAtLeast2(): Boolean {
        // Uses the lazy gaussianLevel, so the platform level is read at most once per process.
        val level = gaussianLevel
        return level >= 2
    }

    /**
     * 获取高斯模糊等级
     * @param context Context
     * @return 高斯等级，读取失败时返回 3
     */
    @JvmStatic
    fun getPlatformGaussianLevel(context: Context): Int {
        return try {
            val level: Int = OplusPlatformLevelUtils.getInstance(context).platformGaussianLevel
            Logger2.logger.debugWithTag("DevicePropUtils", "getPlatformGaussianLevel: gaussian level=$level")
            level
        } catch (e: Exception) {
            // Any exception gives 3, so a failed read still passes isGaussianLevelAtLeast2.
            Logger2.logger.errorWithTag("DevicePropUtils", "getPlatformGaussianLevel error", e)
            3
        }
    }

    /** 补连接相关资源设置项 */
    @JvmStatic
    fun isFluidEntrySupported(): Boolean {
        return isSupportFluidEntry
    }

    /**
     * 是否支持pc connect 功能
     */
    @JvmStatic
    fun hasPCConnectFeature(): Boolean {
        val hasFeature: Boolean = try {
            // Tablets are checked for the pad connect feature and other devices for the PC connect
            // feature. This calls the config manager directly, so hasFeature's version gate is not
            // applied.
            val result = if (isTabletDevice()) {
                OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.padconnect.support")
            } else {
                OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.pcconnect.support")
            }
            Logger2.logger.debugWithTag("DevicePropUtils", "hasPCConnectFeature: $result")
            result
        } catch (e: Exception) {
            Logger2.logger.warnWithTag("DevicePropUtils", "hasConnectPadFeature error", e)
            false
        }
        return hasFeature
    }

    @JvmStatic
    private fun hasFeature(feature: String): Boolean {
        // Below the legacy version the manager is never called, and every feature reads as false.
        return if (!OplusVersion.isLegacySupported()) {
            Logger2.logger.logWarn("DevicePropUtils", "Current version is Lower than required version")
            false
        } else try {
            OplusFeatureConfigManager.getInstance().hasFeature(feature)
        } catch (e: Exception) {
            Logger2.logger.logError("DevicePropUtils", "hasFeature $feature error: $e")
            false
        }
    }

    @JvmStatic
    fun isCarConnectSettingsAvailable(context: Context): Boolean {
        val intent = Intent("oplus.intent.action.CARCONNECT_SETTINGS")
        return try {
            // True when some activity resolves the car connect settings action; any exception
            // during resolution counts as unavailable.
            intent.resolveActivity(context.packageManager) != null
        } catch (quiet: Exception) {
            false
        }
    }

    @JvmStatic
    fun isFoldRemapDisplayDisabled(): Boolean {
        if (foldRemapDisabled == null) {
            // Needs both the disabled feature and a fold device. Example: a fold device with the
            // feature gives disabled true and enabled false.
            foldRemapDisabled =
                hasFeature("oplus.software.fold_remap_display_disabled") && isFoldDevice()
        }
        return foldRemapDisabled ?: false
    }

    @JvmStatic
    fun isFoldRemapDisplayEnabled(): Boolean {
        if (foldRemapEnabled == null) {
            // The mirror check: a fold device without the disabled feature.
            foldRemapEnabled =
                !hasFeature("oplus.software.fold_remap_display_disabled") && isFoldDevice()
        }
        return foldRemapEnabled ?: false
    }

    /** 是否为折叠屏设备 */
    @JvmStatic
    fun isFoldDevice(): Boolean = foldDevice

    @JvmStatic
    private fun isVersionSupported(): Boolean {
        val sdkVersion = OplusBuild.VERSION.SDK_VERSION
        val subVersion: Int = OplusBuild.VERSION.SDK_SUB_VERSION
        // Passes at SDK 37 with sub version 21 or higher, or at any SDK above 37. Example: 37.20
        // gives false, 37.21 gives true, and 38.0 gives true.
        return sdkVersion > 37 || (sdkVersion == 37 && subVersion >= 21)
    }

    @JvmStatic
    public fun isHfpCommSharedSupported(context: Context): Boolean {
        // Versions below the threshold return false before the telephony manager is touched.
        if (!isVersionSupported()) {
            return false
        }
        val isHfpCommSharedSupported = try {
            OplusTelephonyManager.getInstance(context).isHfpCommSharedSupported()
        } catch (e: NoSuchMethodError) {
            // Only NoSuchMethodError is caught, and it yields true, so a manager without this
            // method counts as supported; other throwables propagate.
            Logger2.logger.warnWithTag("DevicePropUtils", "isHfpCommSharedSupported error:", e)
            true
        }
        Logger2.logger.debugWithTag(
            "DevicePropUtils",
            "isHfpCommSharedSupported:$isHfpCommSharedSupported"
        )
        return isHfpCommSharedSupported
    }

    /**
     * 是否支持多屏协同：系统主用户且具备 PC Connect 功能
     */
    @JvmStatic
    fun isSupportMultiScreen(context: Context): Boolean {
        // Users other than the system user are refused before the PC connect flag is read, so that
        // lazy is only triggered for the system user.
        val result = if (!isSystemUser(context)) {
            false
        } else {
            isPCConnectFeature
        }
        Logger2.logger.infoWithTag("DevicePropUtils", "isSupportMultiScreen: $result")
        return result
    }

    /**
     * 遥控与多屏协同的支持状态：
     * -1 两者都支持，0 仅多屏协同，1 仅遥控，2 都不支持或版本不满足
     */
    @JvmStatic
    fun getRemoteControlState(): Int {
        val context = BaseApplication.context
        val remoteControlInstalled = AppUtils.isAppInstalled(context, "com.oplus.remotecontrol")
        val multiScreen = isSupportMultiScreen(context)
        // The installation and multi-screen checks run before this version test, so they still run
        // and log when an older OS gets 2.
        if (!OplusVersion.isOsVersionAtLeast35()) {
            return 2
        }
        // Example: remote control installed without multi-screen gives 1, both present gives -1,
        // and neither gives 2.
        return if (remoteControlInstalled && multiScreen) {
            -1
        } else if (multiScreen && !remoteControlInstalled) {
            0
        } else if (!multiScreen && remoteControlInstalled) {
            1
        } else {
            2
        }
    }

}
