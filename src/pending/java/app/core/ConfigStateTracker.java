/*
 * Tracks each configuration's loading progress by id, keeping one ConfigTrace per id in a
 * concurrent map plus a list of ids that onConfigBuild records as preload. Each ConfigListener
 * callback first applies its data to the matching trace, then passes the same arguments on to
 * every entry of listeners. All callbacks except onConfigBuild and onConfigLoadFailed create the
 * trace when it is missing. The failure and update callbacks finish by reporting to the
 * DataSourceManager after the listeners have run. getOrCreateTrace and getConfigIds let other code
 * reach the traces and the known ids.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.oplus.nearx.cloudconfig.datasource.DataSourceManager;
import com.oplus.nearx.cloudconfig.datasource.DirConfig;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigStateTracker implements ConfigListener {
    public final DirConfig dirConfig;
    public final ConcurrentHashMap<String, ConfigTrace> configMap;
    public final CopyOnWriteArrayList<ConfigListener> listeners;
    public final DataSourceManager dataSourceManager;
    public final CloudLogger logger;
    /**
     * Ids collected by onConfigBuild, appended in arrival order; onCacheConfigLoaded,
     * onConfigVersionChecking and onHardCodeLoaded pass membership in this list as a trace's
     * preload flag.
     */
    public final CopyOnWriteArrayList ignoredIds;

    public ConfigStateTracker(DataSourceManager dataSourceManager, DirConfig dirConfig, CloudLogger logger) {
        Intrinsics.checkParameterNotNull(dataSourceManager, "callback");
        Intrinsics.checkParameterNotNull(dirConfig, "dirConfig");
        Intrinsics.checkParameterNotNull(logger, "logger");
        this.dataSourceManager = dataSourceManager;
        this.dirConfig = dirConfig;
        this.logger = logger;
        this.ignoredIds = new CopyOnWriteArrayList();
        this.configMap = new ConcurrentHashMap<String, ConfigTrace>();
        this.listeners = new CopyOnWriteArrayList<ConfigListener>();
    }

    /**
     * Returns every known id: the recorded ignoredIds combined with the trace keys not already in
     * that list, so an id present in both is not contributed a second time by the keys. For
     * example, ignoredIds [a] and keys {a, b} give [a] combined with [b].
     */
    public final List getConfigIds() {
        Map<String, ConfigTrace> map = this.configMap;
        List lIdList;
        CopyOnWriteArrayList ignored;
        Iterable iterable;
        Collection collection;
        if (map != null) {
            if (!map.isEmpty()) {
                ignored = this.ignoredIds;
                iterable = ((AbstractMap) this.configMap).keySet();
                Intrinsics.checkExpressionNotNull(iterable, "configMap.keys");
                collection = new ArrayList();
                for (Object key : iterable) {
                    Object it = key;
                    String configId = (String) it;
                    if (!this.ignoredIds.contains(configId)) {
                        collection.add(key);
                    }
                }
                lIdList = CollectionUtils.plus(ignored, collection);
                return lIdList;
            }
        }

        // With no traces recorded, the tracker's own ignoredIds list is returned rather than a
        // copy, so later additions by onConfigBuild show up in it.
        return this.ignoredIds;
    }

    public final void logInfo(String msg) {
        CloudLogger.info(this.logger, "ConfigState", msg, null, null, 12, null);
    }

    /**
     * Returns the trace for the id, building a blank one on first request; concurrent callers for
     * a new id all receive the same instance.
     */
    public final ConfigTrace getOrCreateTrace(String configId) {
        Intrinsics.checkParameterNotNull(configId, "configId");
        ConcurrentHashMap<String, ConfigTrace> configs = this.configMap;
        ConfigTrace trace = configs.get(configId);
        if (trace == null) {
            trace = new ConfigTrace(this.dirConfig, configId, 0, 0, false, false, 0, 0, null, 508, null);
            logInfo("new Trace[" + configId + "] is created.");
            // putIfAbsent keeps whichever trace was stored first, so a thread that loses the race
            // adopts the winner's trace; the creation log above is still written by the losing
            // thread.
            ConfigTrace prev = configs.putIfAbsent(configId, trace);
            if (prev != null) {
                trace = prev;
            }
        }
        return trace;
    }

    public final void logError(String msg) {
        CloudLogger.error(this.logger, "ConfigState", msg, null, null, 12, null);
    }

    @Override
    public void onCacheConfigLoaded(List configList) {
        Intrinsics.checkParameterNotNull(configList, "configList");
        logInfo("onConfig cached .. " + configList);
        for (ConfigFileInfo id : (List<ConfigFileInfo>) configList) {
            this.dirConfig.H(id.getConfigId(), id.getConfigVersion());
            if (this.configMap.get(id.getConfigId()) == null) {
                this.configMap.put(id.getConfigId(), new ConfigTrace(this.dirConfig, id.getConfigId(), id.getConfigType(), id.getConfigVersion(), 
                        false, ignoredIds.contains(id.getConfigId()), 
                        0, 0, null, 
                        464, null));
                logInfo("new Trace[" + id.getConfigId() + "] is create when onCacheConfigLoaded....");
            } else {
                ConfigTrace trace = this.configMap.get(id.getConfigId());
                if (trace != null) {
                    trace.setConfigType(id.getConfigType());
                    trace.setConfigVersion(id.getConfigVersion());
                    trace.setPreload(ignoredIds.contains(id.getConfigId()));
                }
            }
            ConfigTrace trace2 = this.configMap.get(id.getConfigId());
            if (trace2 != null) {
                trace2.setConfigPath(ConfigPaths.Companion.configFilePath(trace2.getConfigDir(), id.getConfigId(), id.getConfigVersion(), id.getConfigType(), null, 8, null));
                trace2.updateState(1);
            }
        }
        // Listeners hear once per call, with the full list, and only after every entry has been
        // applied to the traces.
        for (ConfigListener listener : (List<ConfigListener>) CollectionUtils.toList(this.listeners)) {
            listener.onCacheConfigLoaded(configList);
        }
    }

    @Override
    public void onConfigBuild(List configIdList) {
        Intrinsics.checkParameterNotNull(configIdList, "configIdList");
        logInfo("onConfigBuild and preload.. " + configIdList);
        // An empty list skips the bookkeeping, yet the listeners below are still called, always
        // with the original unfiltered list.
        if (!((Collection) configIdList).isEmpty()) {
            CopyOnWriteArrayList ignored = this.ignoredIds;
            Iterable list = (Iterable) configIdList;
            ArrayList list2 = new ArrayList();
            for (Object element : list) {
                String it = (String) element;
                if (!this.ignoredIds.contains(it)) {
                    list2.add(element);
                }
            }
            ArrayList<String> arrayList = (ArrayList<String>) list2;
            for (String id : arrayList) {
                ConfigTrace trace = this.configMap.get(id);
                if (trace != null) {
                    trace.setPreload(true);
                }
            }
            CollectionUtils.addAll(ignored, arrayList);
        }
        for (ConfigListener listener : (List<ConfigListener>) CollectionUtils.toList(this.listeners)) {
            listener.onConfigBuild(configIdList);
        }
    }

    @Override
    public void onConfigLoadFailed(int type, String configId, int code, Throwable exception) {
        Intrinsics.checkParameterNotNull(configId, "configId");
        logError("onConfig loading failed.. [" + configId + ", " + type + "] -> " + code + "(message:" + exception + ")");
        ConfigTrace trace = this.configMap.get(configId);
        if (trace != null) {
            trace.setCurrentStep(code);
            trace.updateState(200);
        }
        for (ConfigListener listener : (List<ConfigListener>) CollectionUtils.toList(this.listeners)) {
            listener.onConfigLoadFailed(type, configId, code, exception);
        }
        // When no exception is given, a substitute is built from the step, so with code 3
        // dataSourceManager.o receives an IllegalStateException reading download failed, current
        // step is 3.
        this.dataSourceManager.o(exception == null ? new IllegalStateException("download failed, current step is " + code) : exception);
    }

    @Override
    public void onConfigLoading(int type, String configId, int code) {
        Intrinsics.checkParameterNotNull(configId, "configId");
        if (this.configMap.get(configId) == null) {
            this.configMap.put(configId, new ConfigTrace(this.dirConfig, configId, 0, 0, false, false, 0, 0, null, 508, null));
            logInfo("new Trace[" + configId + "] is create when onConfigLoading....");
        }
        ConfigTrace trace = this.configMap.get(configId);
        if (trace != null) {
            trace.setCurrentStep(code);
            trace.updateState(40);
        }
        for (ConfigListener listener : (List<ConfigListener>) CollectionUtils.toList(this.listeners)) {
            listener.onConfigLoading(type, configId, code);
        }
    }

    @Override
    public void onConfigUpdated(int type, String configId, int newVersion, String path) {
        Intrinsics.checkParameterNotNull(configId, "configId");
        Intrinsics.checkParameterNotNull(path, "path");
        logInfo("onConfigUpdated .. [" + configId + ", " + type + ", " + newVersion + "] -> " + path);
        // dirConfig.H is skipped for an empty path, but the empty path is still written to the
        // trace below.
        if (path.length() > 0) {
            this.dirConfig.H(configId, newVersion);
        }
        if (this.configMap.get(configId) == null) {
            this.configMap.put(configId, new ConfigTrace(this.dirConfig, configId, 0, 0, false, false, 0, 0, null, 508, null));
            logInfo("new Trace[" + configId + "] is create when onConfigUpdated....");
        }
        ConfigTrace trace = this.configMap.get(configId);
        if (trace != null) {
            trace.setConfigType(type);
            trace.setConfigPath(path);
            trace.setConfigVersion(newVersion);
            // A positive version sets state 101; zero or a negative version sets -8, so newVersion
            // 0 yields -8.
            trace.updateState(newVersion > 0 ? 101 : -8);
        }
        for (ConfigListener listener : (List<ConfigListener>) CollectionUtils.toList(this.listeners)) {
            listener.onConfigUpdated(type, configId, newVersion, path);
        }
        this.dataSourceManager.p(new ConfigFileInfo(configId, type, newVersion));
    }

    @Override
    public void onConfigVersionChecking(String configId) {
        Intrinsics.checkParameterNotNull(configId, "configId");
        if (this.configMap.get(configId) == null) {
            this.configMap.put(configId, new ConfigTrace(this.dirConfig, configId, 0, 0, false, this.ignoredIds.contains(configId), 0, 0, null, 476, null));
            logInfo("new Trace[" + configId + "] is create when onConfigVersionChecking....");
        }
        ConfigTrace trace = this.configMap.get(configId);
        if (trace != null) {
            trace.updateState(10);
        }
        for (ConfigListener listener : (List<ConfigListener>) CollectionUtils.toList(this.listeners)) {
            listener.onConfigVersionChecking(configId);
        }
    }

    @Override
    public void onHardCodeLoaded(List configList) {
        Intrinsics.checkParameterNotNull(configList, "configList");
        logInfo("on hardcoded Configs copied and preload.. " + configList);
        for (ConfigFileInfo fi : (List<ConfigFileInfo>) configList) {
            if (this.configMap.get(fi.getConfigId()) == null) {
                this.configMap.put(fi.getConfigId(), new ConfigTrace(this.dirConfig, fi.getConfigId(), fi.getConfigType(), 
                        fi.getConfigVersion(), true, this.ignoredIds.contains(fi.getConfigId()), 
                        0, 0, null, 
                        448, null));
                logInfo("new Trace[" + fi.getConfigId() + "] is create when onHardCodeLoaded....");
            } else {
                ConfigTrace trace = this.configMap.get(fi.getConfigId());
                if (trace != null) {
                    trace.setConfigType(fi.getConfigType());
                    trace.setConfigVersion(fi.getConfigVersion());
                    trace.setHardcode(true);
                    trace.setPreload(this.ignoredIds.contains(fi.getConfigId()));
                }
            }
        }
        for (ConfigListener listener : (List<ConfigListener>) CollectionUtils.toList(this.listeners)) {
            listener.onHardCodeLoaded(configList);
        }
    }
}
