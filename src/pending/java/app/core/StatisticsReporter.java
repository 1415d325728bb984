package app.core;

import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.nearx.track.NearxTrackHelper;
import com.heytap.nearx.track.TrackContext;
import com.heytap.nearx.track.event.TrackEvent;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class StatisticsReporter {

    public static final StatisticsReporter INSTANCE = new StatisticsReporter();

    /**
     * Rewrites JSON text into a looser form. It swaps = for : and ; for , and unquotes arrays, so
     * "[1]" wrapped in quotes becomes [1]. Escaped quotes become plain quotes. A null from any
     * step makes the whole result null.
     */
    public final String jsonReplace(String str) {
        String s = StringUtils2.replace(str, "=", ":", false, 4, null);
        if (s != null) {
            String s1 = StringUtils2.replace(s, ";", ",", false, 4, null);
            if (s1 != null) {
                String s2 = StringUtils2.replace(s1, "\"[", "[", false, 4, null);
                if (s2 != null) {
                    String s3 = StringUtils2.replace(s2, "]\"", "]", false, 4, null);
                    if (s3 != null) {
                        return StringUtils2.replace(s3, "\\\"", "\"", false, 4, null);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns false only when a tracking class cannot be loaded. Every other outcome returns true,
     * including skipping the event because tracking is not initialised.
     */
    public final boolean report(AppLogger logger, Map map, String eventId) {
        NullChecks.checkParameter(logger, "logger");
        NullChecks.checkParameter(map, "map");
        NullChecks.checkParameter(eventId, "eventId");
        try {
            if (NearxTrackHelper.hasInit) {
                TrackEvent trackEvent = new TrackEvent("", eventId);
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // Keys and values must be Strings. Any other type throws ClassCastException,
                    // which the Exception branch below turns into true.
                    trackEvent.add((String) entry.getKey(), (String) entry.getValue());
                }
                trackEvent.commit(TrackContext.Companion.get(HttpStatHelper.DEFAULT_PRODUCT_ID));
                // In debug builds, the event id and the reshaped JSON are also written to a local
                // file.
                if (DebugConfig.enabled) {
                    JSONObject jSONObject = new JSONObject((Map<?, ?>) map);
                    StringBuilder sb = new StringBuilder();
                    sb.append("eventID:");
                    sb.append(eventId);
                    sb.append(' ');
                    String jSONObject2 = jSONObject.toString();
                    NullChecks.checkExpressionValue(jSONObject2, "JSONObject(map as Map<*, *>).toString()");
                    sb.append(jsonReplace(jSONObject2));
                    String sb2 = sb.toString();
                    FileUtils.writeText("/data/data/com.example.okhttp.demo/files/stat_20214", sb2);
                }
                AppLogger.log(logger, "Statistics-Helper", "统计数据已通过2.0上报", null, null, 12, null);
            }
            return true;
        } catch (Exception unused) {
            return true;
        } catch (NoClassDefFoundError unused2) {
            // The tracking library is not available at runtime
            return false;
        } catch (Throwable unused3) {
            return true;
        }
    }
}
