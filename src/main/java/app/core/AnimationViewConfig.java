/*
 * Immutable value holding four animation timing settings: start time, end time, whether to loop,
 * and loopSeekTime. equals and hashCode both use all four fields, so two configs with the same
 * settings are interchangeable as map keys.
 */
package app.core;

public final class AnimationViewConfig {
    public final int startTime;
    public final int endTime;
    public final boolean loop;
    public final int loopSeekTime;

    public AnimationViewConfig(int startTime, int endTime, boolean loop, int loopSeekTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.loop = loop;
        this.loopSeekTime = loopSeekTime;
    }

    public final int getEndTime() {
        return this.endTime;
    }

    public final boolean getLoop() {
        return this.loop;
    }

    public final int getLoopSeekTime() {
        return this.loopSeekTime;
    }

    public final int getStartTime() {
        return this.startTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnimationViewConfig)) {
            return false;
        }
        AnimationViewConfig animationViewConfig = (AnimationViewConfig) obj;
        // A difference in any single field makes the configs unequal.
        if (this.startTime != animationViewConfig.startTime || this.endTime != animationViewConfig.endTime || this.loop != animationViewConfig.loop || this.loopSeekTime != animationViewConfig.loopSeekTime) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: startTime=1, endTime=2, loop=false, loopSeekTime=0 gives
        // ((1*31+2)*31+1237)*31+0 = 70060, where 1237 is Boolean.hashCode(false).
        return (((((Integer.hashCode(this.startTime) * 31) + Integer.hashCode(this.endTime)) * 31) + Boolean.hashCode(this.loop)) * 31) + Integer.hashCode(this.loopSeekTime);
    }

    @Override
    public String toString() {
        return "AirpodsAnimationViewConfig(startTime=" + this.startTime + ", endTime=" + this.endTime + ", loop=" + this.loop + ", loopSeekTime=" + this.loopSeekTime + ")";
    }
}
