/*
 * Creates fragments through Koin by looking the class up in the given scope, or in the global
 * container when no scope is set, and falls back to FragmentFactory's default instantiation when
 * nothing is bound.
 */
package app.core

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import org.koin.core.component.KoinComponent
import org.koin.core.scope.Scope

internal class KoinFragmentFactory(
    private val scope: Scope? = null
) : FragmentFactory(), KoinComponent {

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        val clazz = Class.forName(className).kotlin
        // 有作用域时只从作用域取，否则从全局容器取
        val instance: Fragment? = if (scope != null) scope.getOrNull(clazz) else getKoin().getOrNull(clazz)
        return instance ?: super.instantiate(classLoader, className)
    }
}
