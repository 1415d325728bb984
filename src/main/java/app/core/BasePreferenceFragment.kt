package app.core

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/**
 * Base of the app's preference pages. Subclasses build their screen in onCreatePreferences after
 * calling super, which adds nothing itself.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }
}
