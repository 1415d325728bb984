package app.core

import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo

/**
 * Shows the device capsule as a seedling (fluid-cloud) card through [SeedlingCardHelper]. The
 * capsule JSON is a CapsuleInfo: showing starts the card, updating refreshes it, hiding ends it.
 */
class CoreSeedlingAction(private val seedlingCardHelper: SeedlingCardHelper) : CapsuleAction {

    override suspend fun showCapsule(capsuleJson: String?, callback: ((String, Int, Boolean) -> Unit)?) {
        val capsuleInfo = JsonUtils.fromJson(capsuleJson, CapsuleInfo::class.java) ?: return
        seedlingCardHelper.sendStartSeedling(capsuleInfo, callback)
    }

    override suspend fun updateCapsule(capsuleJson: String?) {
        val capsuleInfo = JsonUtils.fromJson(capsuleJson, CapsuleInfo::class.java) ?: return
        seedlingCardHelper.sendStartUpdateSeedling(capsuleInfo)
    }

    override suspend fun hideCapsule() {
        seedlingCardHelper.sendEndSeedling()
    }

    override suspend fun isCapsuleShow(): Boolean = seedlingCardHelper.capsuleShow
}
