package app.core;

/**
 * Raw resource ids, each joined to its resource in R.
 */
public abstract class RawIds {
    public static final int audition_playing_animation = R.raw.audition_playing_animation;
}
