package app.core

import com.oplus.mydevices.domain.entities.contract.UiContract

/** A data source that is set up with [create] and let go with [release]. */
interface BaseSource : UiContract {
    override fun create()

    override fun release()
}
