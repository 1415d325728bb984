package app.core

import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo

/**
 * Shows the device capsule as a seedling (fluid-cloud) card through [SeedlingCardHelper]. The
 * capsule JSON is a CapsuleInfo: showing starts the card, updating refreshes it, hiding ends it.
 */
class CoreSeedlingAction(private val seedlingCardHelper: SeedlingCardHelper) {

    suspend fun showCapsule(capsuleJson: String?, callback: ((String, Int, Boolean) -> Unit)? = null) {
        val capsuleInfo = JsonUtils.fromJson(capsuleJson, CapsuleInfo::class.java) ?: return
        seedlingCardHelper.sendStartSeedling(capsuleInfo, callback)
    }

    suspend fun updateCapsule(capsuleJson: String?) {
        val capsuleInfo = JsonUtils.fromJson(capsuleJson, CapsuleInfo::class.java) ?: return
        seedlingCardHelper.sendStartUpdateSeedling(capsuleInfo)
    }

    suspend fun hideCapsule() {
        seedlingCardHelper.sendEndSeedling()
    }

    suspend fun isCapsuleShow(): Boolean = seedlingCardHelper.capsuleShow
}
