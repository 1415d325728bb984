package com.oplus.mydevices.smartengine

/**
 * A screen that hosts smart-engine cards and holds their engine checker.
 */
interface SmartEngineScope {

    /** Null until the screen's scope supplies one. */
    val smartEngineChecker: SmartEngineChecker?
}
