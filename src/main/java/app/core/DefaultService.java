package app.core;

/**
 * The type of Defaults.DEFAULT; no file names its members.
 */
public interface DefaultService {
}
