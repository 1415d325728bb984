/*
 * Generates one Java source file per module. The task action reads moduleId and isEclipseProject
 * from TrackConfig and turns the project's display name into a package segment. It then hands
 * these to generateSources, which clears the generated package base under the chosen source root
 * and renders a GString template into base/segment/TrackApi_<id>.java. In the generated class,
 * every tracker shares a single APP_ID, and its init must run before CommonTracker.commit, which
 * otherwise fails its null check.
 */
package com.oplus.statistics.track_plugin.internal.task

import com.oplus.statistics.track_plugin.internal.config.TrackConfig
import com.oplus.statistics.track_plugin.internal.exception.TrackConfigModuleIdException
import groovy.text.GStringTemplateEngine
import java.io.File
import java.util.Locale
import org.apache.commons.io.FileUtils
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

open class TrackGenAPITask : DefaultTask() {

    // Drops the "project " prefix, quotes, whitespace and colons, then maps '-' and capitals to snake case
    fun formatProjectName(projectName:String):String{
        // The return inside this block exits formatProjectName itself, so let only scopes the name
        // as it.
        projectName.let {
            // For a display name such as "project ':appModule'", this leaves "appModule". Nested
            // paths lose their separators, so ":lib:core" becomes "libcore".
            val emptyFormat = it.replace(Regex("(project )|(['\\s:])"),"")
            // Hyphens are mapped before capitals, so "my-App" becomes "my_App" and then "my__app"
            // on the next step.
            val linesFormat = emptyFormat.replace(Regex("-"),"_")
            // Only ASCII A-Z is matched, and each capital gains a leading underscore, so
            // "appModule" gives "app_module" and a name starting with a capital, like "App", gives
            // "_app".
            val snakeCaseName = linesFormat.replace(Regex("[A-Z]")) { matchResult ->
                "_${matchResult.value.lowercase(Locale.getDefault())}"
            }

            println("track-plugin formatProjectName: $snakeCaseName")
            return snakeCaseName
        }
    }

    fun generateSources(moduleId:Long,packageBase:String,packageName:String,className:String,fileDir:String){
        project.let {
            // fileDir must begin and end with '/' because it is spliced between projectDir and the
            // base. Together they give, for example,
            // projectDir/src/main/java/com/oplus/statistics/gen/.
            val path = "${it.projectDir}${fileDir}${packageBase.replace(".", "/")}/"
            println("track-plugin deleteDirectory: $path")
            // The whole base directory is deleted, not just this module's package, so every file
            // previously generated under it in this project is removed before writing.
            FileUtils.deleteDirectory(File(path))
            // The directory path mirrors modulePackageName below, so the generated package
            // declaration matches its location.
            val filePath = "$path$packageName/"
            // Keys must match the ${...} placeholders in the template. moduleId is rendered into a
            // quoted Java string for APP_ID.
            val configData = mapOf<String, Any>(
                "moduleId" to moduleId,
                "modulePackageName" to "${packageBase}.${packageName}",
                "moduleClassName" to className,
            )
            // FileUtils.write creates missing parent directories. In the template, \$ stops Kotlin
            // interpolation so Groovy receives ${...} placeholders. The output class name and file
            // name both come from className.
            FileUtils.write(
                File(
                    filePath,
                    "${className}.java"
                ),
                GStringTemplateEngine().createTemplate(
                    "package \${modulePackageName};\n" +
                            "\n" +
                            "import android.app.Application;\n" +
                            "import android.content.Context;\n" +
                            "import android.text.TextUtils;\n" +
                            "\n" +
                            "import androidx.annotation.NonNull;\n" +
                            "import androidx.annotation.Nullable;\n" +
                            "\n" +
                            "import com.oplus.statistics.OTrackConfig;\n" +
                            "import com.oplus.statistics.OTrackContext;\n" +
                            "import com.oplus.statistics.OplusTrack;\n" +
                            "import com.oplus.statistics.data.CommonBean;\n" +
                            "import com.oplus.statistics.record.AppLifecycleCallbacks;\n" +
                            "import com.oplus.statistics.strategy.BaseTracker;\n" +
                            "\n" +
                            "import java.util.Objects;\n" +
                            "\n" +
                            "/**\n" +
                            " * Auto generator code for track, don't edit please\n" +
                            " */\n" +
                            "public class \${moduleClassName} {\n" +
                            "    private \${moduleClassName}() {\n" +
                            "    }\n" +
                            "\n" +
                            "    private static final String TAG = \"OplusTrack_\${moduleClassName}\";\n" +
                            "\n" +
                            "    private static final String APP_ID = \"\${moduleId}\";\n" +
                            "\n" +
                            "    public static void init(@NonNull Context context) {\n" +
                            "        init(context, null);\n" +
                            "    }\n" +
                            "\n" +
                            "    public static void init(@NonNull Context context, @Nullable OTrackConfig config) {\n" +
                            "        OTrackContext.createIfNeed(APP_ID, context, config);\n" +
                            "\n" +
                            "        Context applicationContext = context.getApplicationContext();\n" +
                            "        if (applicationContext != null) {\n" +
                            "            AppLifecycleCallbacks.getInstance().init((Application) applicationContext);\n" +
                            "        }\n" +
                            "\n" +
                            "        // Compatible with old solutions\n" +
                            "        OplusTrack.init(context, APP_ID, config);\n" +
                            "    }\n" +
                            "\n" +
                            "    public static class CommonTracker extends BaseTracker {\n" +
                            "\n" +
                            "        private CommonTracker(String logTag, String eventId) {\n" +
                            "            super(logTag, eventId);\n" +
                            "        }\n" +
                            "\n" +
                            "        public static CommonTracker obtain(String logTag, String eventId) {\n" +
                            "            return new CommonTracker(logTag, eventId);\n" +
                            "        }\n" +
                            "\n" +
                            "        @Override\n" +
                            "        public void commit() {\n" +
                            "            OTrackContext trackContext = OTrackContext.get(APP_ID);\n" +
                            "            Objects.requireNonNull(trackContext, \"Must call init() first.\");\n" +
                            "\n" +
                            "            CommonBean commonBean = new CommonBean(trackContext.getContext(),\n" +
                            "                    TextUtils.isEmpty(mAppId) ? trackContext.getAppId() : mAppId,\n" +
                            "                    mLogTag,\n" +
                            "                    mEventId);\n" +
                            "\n" +
                            "            commonBean.setLogMap(mLogMap);\n" +
                            "            commonBean.setHeaderFlag(trackContext.getConfig().getHeaderFlag());\n" +
                            "\n" +
                            "            OplusTrack.onCommon(commonBean, mSendFlag);\n" +
                            "        }\n" +
                            "    }\n" +
                            "}\n"
                ).make(configData).toString()
            )
        }
    }

    /**
     * Gradle runs this method when the task executes; it performs the whole lookup, naming and
     * writing sequence.
     */
    @TaskAction
    fun trackGenTask() {
        println("track-plugin projectName: ${project.displayName} genAPITask run")
        // A missing moduleId throws TrackConfigModuleIdException before any directory is deleted
        // or written.
        val moduleId = TrackConfig.getConfigBy(project).moduleId ?: throw TrackConfigModuleIdException()
        val isEclipse = TrackConfig.getConfigBy(project).isEclipseProject
        // For moduleId 20001 the class becomes TrackApi_20001.
        val moduleClassName = "TrackApi_${moduleId}"
        // With isEclipse false and display name "project ':appModule'", this writes
        // projectDir/src/main/java/com/oplus/statistics/gen/app_module/TrackApi_20001.java in
        // package com.oplus.statistics.gen.app_module.
        generateSources(
            moduleId,
            "com.oplus.statistics.gen",
            formatProjectName(project.displayName),
            moduleClassName,
            if(isEclipse) "/src/" else "/src/main/java/"
        )
    }
}
