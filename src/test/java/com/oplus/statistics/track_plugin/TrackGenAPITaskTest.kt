/*
 * Runs the Gradle task that generates the track API class, inside ProjectBuilder projects in a
 * temporary folder. The first test makes a child project named statistics whose trackConfig
 * extension has module id 30398 and plants a stale generated file under another gen package. It
 * then checks that the output equals the TrackApi_30398.java checked into this repository and that
 * the stale file is gone. The second test expects TrackConfigModuleIdException when no module id
 * is set.
 */
package com.oplus.statistics.track_plugin

import com.oplus.statistics.track_plugin.internal.config.TrackConfig
import com.oplus.statistics.track_plugin.internal.exception.TrackConfigModuleIdException
import com.oplus.statistics.track_plugin.internal.task.TrackGenAPITask
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class TrackGenAPITaskTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun generatesTheTrackApiThatTheAppBuildsWith() {
        // The app's statistics module is the subproject ':statistics' with module id 30398.
        val root = ProjectBuilder.builder().withProjectDir(folder.newFolder("root")).build()
        val projectDir = folder.newFolder("statistics")
        val project = ProjectBuilder.builder().withName("statistics").withParent(root).withProjectDir(projectDir).build()
        project.extensions.create("trackConfig", TrackConfig::class.java).moduleId(30398L)
        val stale = File(projectDir, "src/main/java/com/oplus/statistics/gen/old/TrackApi_1.java")
        stale.parentFile.mkdirs()
        stale.writeText("old")

        // The task action is called directly, so no Gradle task graph or up-to-date check is
        // involved.
        project.tasks.create("trackGen", TrackGenAPITask::class.java).trackGenTask()

        // This path is relative, so it resolves against the test JVM's working directory, not the
        // temporary project.
        assertEquals(
            File("src/main/java/com/oplus/statistics/gen/statistics/TrackApi_30398.java").readText(),
            File(projectDir, "src/main/java/com/oplus/statistics/gen/statistics/TrackApi_30398.java").readText()
        )
        assertFalse(stale.exists())
    }

    @Test(expected = TrackConfigModuleIdException::class)
    fun refusesToRunWithoutAModuleId() {
        val project = ProjectBuilder.builder().withProjectDir(folder.root).build()
        // The extension is registered but moduleId is never called, which must make the task
        // throw.
        project.extensions.create("trackConfig", TrackConfig::class.java)
        project.tasks.create("trackGen", TrackGenAPITask::class.java).trackGenTask()
    }
}
