/*
 * Holds the module id and source-layout flag that the generator task needs; getConfigBy looks the
 * instance up among the project's extensions and throws TrackConfigException if the lookup yields
 * null.
 */
package com.oplus.statistics.track_plugin.internal.config

import com.oplus.statistics.track_plugin.internal.exception.TrackConfigException
import org.gradle.api.Project

open class TrackConfig {
    /**
     * Stays null until moduleId() is called, and the task then refuses to run.
     */
    internal var moduleId: Long? = null
    internal var isEclipseProject: Boolean = false

    fun moduleId(moduleId: Long) {
        this.moduleId = moduleId
    }

    fun isEclipseProject(isEclipseProject: Boolean) {
        this.isEclipseProject = isEclipseProject
    }

    companion object {
        fun getConfigBy(project: Project): TrackConfig {
            return project.extensions.getByType(TrackConfig::class.java)
                ?: throw TrackConfigException()
        }

    }
}
