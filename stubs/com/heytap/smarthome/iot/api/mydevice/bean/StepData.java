// Stand-in for the smart-home IoT SDK's StepData: range, step, value and unit of a stepped control.
package com.heytap.smarthome.iot.api.mydevice.bean;

public class StepData {
    private int min;
    private int max;
    private int step;
    private int value;
    private String unit;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
