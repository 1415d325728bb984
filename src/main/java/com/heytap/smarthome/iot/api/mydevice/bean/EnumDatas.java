/*
 * Pairs a list of enumeration options with a currently selected option. Each option is an EnumData
 * holding a name, a state, an icon and an int enumValue. The two parts are independent fields:
 * nothing here checks that currValue is one of the entries in enumList.
 */
package com.heytap.smarthome.iot.api.mydevice.bean;

import java.util.List;

public class EnumDatas {

    List<EnumData> enumList;
    /**
     * A separate reference, so changing an object in enumList does not affect currValue unless
     * both point to the same instance.
     */
    EnumData currValue;

    public EnumData getCurrValue() {
        return currValue;
    }

    public List<EnumData> getEnumList() {
        return enumList;
    }

    public void setCurrValue(EnumData currValue) {
        this.currValue = currValue;
    }

    public void setEnumList(List<EnumData> enumList) {
        this.enumList = enumList;
    }

    @Override
    public String toString() {
        return "EnumDatas{" +
                "enumList=" + enumList +
                ", currValue=" + currValue +
                '}';
    }

    /**
     * One selectable option. state and enumValue are ints, so unset values read as 0.
     */
    public static class EnumData {
        String name;
        int state;
        String icon;
        int enumValue;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getEnumValue() {
            return enumValue;
        }

        public void setEnumValue(int enumValue) {
            this.enumValue = enumValue;
        }

        /**
         * Prints enumValue first, unlike the field order.
         */
        @Override
        public String toString() {
            return "EnumData{" +
                    "enumValue=" + enumValue +
                    ", icon='" + icon + '\'' +
                    ", name='" + name + '\'' +
                    ", state=" + state +
                    '}';
        }
    }
}
