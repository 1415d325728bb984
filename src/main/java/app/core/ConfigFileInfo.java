package app.core;

/**
 * One cloud config file: its id, type and version, as a download result (SourceDownResult) and the config state
 * tracker hold it.
 */
public final class ConfigFileInfo {
    private final String configId;
    private final int configType;
    private final int configVersion;

    public ConfigFileInfo(String configId, int configType, int configVersion) {
        this.configId = configId;
        this.configType = configType;
        this.configVersion = configVersion;
    }

    public String getConfigId() {
        return configId;
    }

    public int getConfigType() {
        return configType;
    }

    public int getConfigVersion() {
        return configVersion;
    }
}
