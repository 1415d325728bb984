package app.core;

/**
 * What a crash-collection callback hands over as its properties: ExceptionRecorder stores each field marked with
 * {@link Label} under the label's value.
 */
public interface Reportable {
}
