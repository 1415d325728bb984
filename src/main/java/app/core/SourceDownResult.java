/*
 * An immutable holder that pairs a validity flag with a temporary config file path and a
 * ConfigFileInfo. It provides value-based equality, hashing, a text form, and componentN accessors
 * numbered in constructor order. Both object fields may be null, and equals and hashCode treat two
 * null fields as equal and hash a null field as 0.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class SourceDownResult {

    public final boolean isDataValid;

    public final String tempConfigFile;

    public final ConfigFileInfo updateConfig;

    public SourceDownResult(boolean isDataValid, String tempConfigFile, ConfigFileInfo updateConfig) {
        this.isDataValid = isDataValid;
        this.tempConfigFile = tempConfigFile;
        this.updateConfig = updateConfig;
    }

    /**
     * The componentN numbering follows constructor parameter order (1 isDataValid, 2
     * tempConfigFile, 3 updateConfig), not the order in which these methods appear.
     */
    public final String component2() {
        return this.tempConfigFile;
    }

    public final ConfigFileInfo component3() {
        return this.updateConfig;
    }

    public final boolean component1() {
        return this.isDataValid;
    }

    @Override
    public boolean equals(Object other) {
        // Identity short-circuits to true; otherwise a non-SourceDownResult or null other is
        // unequal, and fields are compared null-safely.
        if (this != other) {
            if (other instanceof SourceDownResult) {
                SourceDownResult sourceDownResult = (SourceDownResult) other;
                if (this.isDataValid == sourceDownResult.isDataValid && Intrinsics.areEqual(this.tempConfigFile, sourceDownResult.tempConfigFile) && Intrinsics.areEqual(this.updateConfig, sourceDownResult.updateConfig)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This computes (flag*31 + hash(temp))*31 + hash(update); for example, isDataValid true
        // with both fields null gives (1*31 + 0)*31 + 0 = 961.
        int i = (this.isDataValid ? 1 : 0) * 31;
        String tempConfigFile = this.tempConfigFile;
        int hashCode = (i + (tempConfigFile != null ? tempConfigFile.hashCode() : 0)) * 31;
        ConfigFileInfo configFileInfo = this.updateConfig;
        return hashCode + (configFileInfo != null ? configFileInfo.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SourceDownRet(isDataValid=" + this.isDataValid + ", tempConfigFile=" + this.tempConfigFile + ", updateConfig=" + this.updateConfig + ")";
    }
}
