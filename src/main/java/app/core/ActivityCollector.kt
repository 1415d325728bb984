package app.core

import android.app.Activity
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps track of the device screens that are open, without keeping them alive. */
class ActivityCollector private constructor() {

    private val activities = CopyOnWriteArrayList<WeakReference<Activity>>()

    /** Adds [activity] once; entries of screens already gone are dropped on the way. */
    fun add(activity: Activity) {
        activities.removeAll { it.get() == null || it.get() === activity }
        activities.add(WeakReference(activity))
    }

    companion object {
        private val INSTANCE = ActivityCollector()

        @JvmStatic
        fun getInstance(): ActivityCollector = INSTANCE
    }
}
