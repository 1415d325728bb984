/*
 * Holds eight animation playback settings, each mapped to a JSON key through Gson's SerializedName
 * so Gson can read and write them. equals, hashCode and toString all cover the same eight fields
 * in the same order.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class LottieConfig {
    @SerializedName("speed")
    private int speed;

    @SerializedName("loop")
    private boolean loop;

    @SerializedName("autoplay")
    private boolean autoplay;

    @SerializedName("renderMode")
    private String renderMode;

    @SerializedName("startFrame")
    private int startFrame;

    @SerializedName("endFrame")
    private int endFrame;

    @SerializedName("progress")
    private int progress;

    @SerializedName("source")
    private String source;

    /**
     * A null renderMode or source throws here, which lets hashCode call their hashCode without
     * null checks. The int and boolean settings accept any value, and startFrame is not compared
     * with endFrame.
     */
    public LottieConfig(int speed, boolean loop, boolean autoplay, String renderMode, int startFrame, int endFrame, int progress, String source) {
        Intrinsics.checkNotNullParameter(renderMode, "renderMode");
        Intrinsics.checkNotNullParameter(source, "source");

        this.speed = speed;
        this.loop = loop;
        this.autoplay = autoplay;
        this.renderMode = renderMode;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.progress = progress;
        this.source = source;

    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once. A null or non-LottieConfig argument fails the
        // instanceof test and returns false.
        if(this == other) {
            return true;
        }

        if(!(other instanceof LottieConfig)) {
            return false;
        }

        if(this.speed != ((LottieConfig) other).speed) {
            return false;
        }

        if(this.loop != ((LottieConfig) other).loop) {
            return false;
        }

        if(this.autoplay != ((LottieConfig) other).autoplay) {
            return false;
        }

        // The string fields compare by value through Intrinsics.areEqual, not by reference.
        if(!Intrinsics.areEqual(this.renderMode, ((LottieConfig) other).renderMode)) {
            return false;
        }

        if(this.startFrame != ((LottieConfig) other).startFrame) {
            return false;
        }

        if(this.endFrame != ((LottieConfig) other).endFrame) {
            return false;
        }

        if(this.progress != ((LottieConfig) other).progress) {
            return false;
        }

        if(!Intrinsics.areEqual(this.source, ((LottieConfig) other).source)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // This is a 31-multiplier fold (0x1F = 31), so equal configs give equal hashes. For
        // example, speed 1 with loop false starts as 1 * 31 + Boolean.hashCode(false) = 31 + 1237
        // = 1268.
        return ((((((Integer.hashCode(this.speed) * 0x1F + Boolean.hashCode(this.loop)) * 0x1F + Boolean.hashCode(this.autoplay)) * 0x1F + this.renderMode.hashCode()) * 0x1F + Integer.hashCode(this.startFrame)) * 0x1F + Integer.hashCode(this.endFrame)) * 0x1F + Integer.hashCode(this.progress)) * 0x1F + this.source.hashCode();
    }

    @Override
    public String toString() {
        return "LottieConfig(speed=" + this.speed + ", loop=" + this.loop + ", autoplay=" + this.autoplay + ", renderMode=" + this.renderMode + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", progress=" + this.progress + ", source=" + this.source + ")";
    }
}
