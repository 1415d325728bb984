/*
 * Shared INSTANCE whose toString prints kotlin.Unit.
 */
package app.core;

/**
 * 轻量 Kotlin unit 语义对象。
 */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
