/*
 * Looks up the module name of a continuation's class by reflection, calling Class.getModule, then
 * Module.getDescriptor, then ModuleDescriptor.name through three Method handles. Lookup of those
 * handles runs on the first call, and its outcome is stored in cachedMethods and reused by every
 * later call. That outcome is either the resolved handles or the unresolved sentinel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import java.lang.reflect.Method
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

internal object ContinuationModuleResolver {

    class ModuleMethods(
        @JvmField val moduleMethod: Method?,
        @JvmField val descriptorMethod: Method?,
        @JvmField val nameMethod: Method?
    )

    /**
     * Sentinel checked by identity; once it is cached, getModuleName returns null without retrying
     * resolution.
     */
    @JvmField
    val unresolved = ModuleMethods(null, null, null)

    @JvmField
    var cachedMethods: ModuleMethods? = null

    fun getModuleName(continuation: BaseContinuationImpl): String? {
        val methods = cachedMethods ?: resolveMethods(continuation)
        if (methods === unresolved) return null
        val module = methods.moduleMethod?.invoke(continuation.javaClass) ?: return null
        // Unnamed modules have no descriptor, so their continuations yield null here.
        val descriptor = methods.descriptorMethod?.invoke(module) ?: return null
        return methods.nameMethod?.invoke(descriptor) as? String
    }

    fun resolveMethods(continuation: BaseContinuationImpl): ModuleMethods = try {
        val moduleMethod = Class::class.java.getDeclaredMethod("getModule")
        val moduleClass = continuation.javaClass.classLoader.loadClass("java.lang.Module")
        val descriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")
        val descriptorClass =
            continuation.javaClass.classLoader.loadClass("java.lang.module.ModuleDescriptor")
        val nameMethod = descriptorClass.getDeclaredMethod("name")
        ModuleMethods(moduleMethod, descriptorMethod, nameMethod).also { cachedMethods = it }
    } catch (_: Exception) {
        unresolved.also { cachedMethods = it }
    }

}
