/*
 * Base class for reading and writing one float property on any target object, with a multiplier
 * applied on scaled writes and an optional start value. Subclasses supply getValue, setValue and
 * reset. captureFromValue reads the current value only when withFromValue has not already set one.
 */
package app.core;

/**
 * 属性访问器
 *
 */
public abstract class PropertyAccessor {

    //属性名称
    public String propertyName;
    //属性放大倍率
    public float multiplier;
    //属性状态
    public int state;
    //属性初始值
    public float fromValue;
    public boolean hasFromValue = false;

    /**
     * 属性访问器
     * @param propertyName 属性名称
     * @param multiplier 数据放大倍数
     */
    public PropertyAccessor(String propertyName, float multiplier) {
        this.propertyName = propertyName;
        this.multiplier = multiplier;
        state = 0;
    }

    /** 设置初始值 */
    public PropertyAccessor withFromValue(float value) {
        fromValue = value;
        hasFromValue = true;
        return this;
    }

    /** 获取属性数据 */
    public abstract float getValue(Object target);

    /** 设置属性数据 */
    public abstract void setValue(Object target, float value);

    /** 设置放大因数后的数值 */
    public void setScaledValue(Object target, float scaledValue) {
        // Example: with multiplier 2 and scaledValue 0.5, setValue receives 1.0.
        setValue(target, scaledValue * multiplier);
    }

    public abstract void reset(Object target);

    /** 获取初始值 */
    public void captureFromValue(Object target) {
        if (!hasFromValue) {
            fromValue = getValue(target);
        }
    }
}
