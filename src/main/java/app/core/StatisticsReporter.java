/*
 * Sends one event's string key/value map to the tracking library as a single TrackEvent. When
 * debug flags are on, it also writes a readable JSON-like line for that event to a local file. The
 * shared INSTANCE holds no state; report does the sending and calls jsonReplace only to tidy that
 * debug line. Nothing is sent until the tracking library reports it has been initialised, and
 * report's boolean only separates an unloadable tracking class from every other outcome.
 */
package app.core;

import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.nearx.track.NearxTrackHelper;
import com.heytap.nearx.track.TrackContext;
import com.heytap.nearx.track.event.TrackEvent;

import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class StatisticsReporter {

    public static final StatisticsReporter INSTANCE = new StatisticsReporter();

    /**
     * Rewrites text by plain substring replacement in a fixed order: = becomes :, ; becomes a
     * comma, quotes around string-encoded arrays are dropped, and escaped quotes are unescaped.
     * For example, {"list":"[\"x\"]"} becomes {"list":["x"]}. The replacements apply everywhere,
     * so a value that itself contains = or ; is altered too.
     */
    public final String jsonReplace(String str) {
        String withColons = str.replace("=", ":");
        if (withColons != null) {
            String withCommas = withColons.replace(";", ",");
            if (withCommas != null) {
                String arrayStartsUnquoted = withCommas.replace("\"[", "[");
                if (arrayStartsUnquoted != null) {
                    String arraysUnquoted = arrayStartsUnquoted.replace("]\"", "]");
                    if (arraysUnquoted != null) {
                        return arraysUnquoted.replace("\\\"", "\"");
                    }
                }
            }
        }
        return null;
    }

    /**
     * The null checks run before the try, so a null argument throws instead of becoming a return
     * value. The method returns true when the library is not yet initialised, and also when
     * building or committing the event fails. It returns false only when a needed class cannot be
     * loaded.
     */
    public final boolean report(AppLogger logger, Map map, String eventId) {
        Intrinsics.checkNotNullParameter(logger, "logger");
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        try {
            if (NearxTrackHelper.hasInit) {
                TrackEvent trackEvent = new TrackEvent("", eventId);
                // Keys and values are cast to String. Any other type throws ClassCastException
                // before commit, and the Exception handler then returns true with nothing sent.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    trackEvent.add((String) entry.getKey(), (String) entry.getValue());
                }
                // Every event from here is committed to the tracking context for the HTTP
                // statistics default product id.
                trackEvent.commit(TrackContext.Companion.get(HttpStatHelper.DEFAULT_PRODUCT_ID));
                if (DebugFlags.isEnabled()) {
                    // Debug-only output: the same map is serialised through JSONObject, prefixed
                    // with the event id, passed through jsonReplace, and written by
                    // FileUtils.writeText to a fixed path under the app's private data directory.
                    JSONObject jSONObject = new JSONObject((Map<?, ?>) map);
                    StringBuilder sb = new StringBuilder();
                    sb.append("eventID:");
                    sb.append(eventId);
                    sb.append(' ');
                    String json = jSONObject.toString();
                    Intrinsics.checkNotNullExpressionValue(json, "JSONObject(map as Map<*, *>).toString()");
                    sb.append(jsonReplace(json));
                    String line = sb.toString();
                    FileUtils.writeText(line, "/data/data/com.example.okhttp.demo/files/stat_20214");
                }
                // This is logged only when commit returned without throwing.
                logger.log("Statistics-Helper", "统计数据已通过2.0上报");
            }
            return true;
        } catch (Exception unused) {
            // NoClassDefFoundError is an Error, not an Exception, so this handler never catches it
            // and the dedicated handler below can return false; any other Throwable still yields
            // true.
            return true;
        } catch (NoClassDefFoundError unused) {
            // The tracking library is not available at runtime
            return false;
        } catch (Throwable unused) {
            return true;
        }
    }
}
