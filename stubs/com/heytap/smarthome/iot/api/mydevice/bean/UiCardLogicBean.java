// Stand-in for the smart-home IoT SDK's UiCardLogicBean: a UI card's layout and its linkage logic.
package com.heytap.smarthome.iot.api.mydevice.bean;

import java.util.List;

public class UiCardLogicBean {
    private String cardInfoKey;
    private int cardInfoVersion;
    private String layoutKey;
    private int layoutVersion;
    private String layout;
    private LogicBean logic;

    public void setCardInfoKey(String cardInfoKey) {
        this.cardInfoKey = cardInfoKey;
    }

    public void setCardInfoVersion(int cardInfoVersion) {
        this.cardInfoVersion = cardInfoVersion;
    }

    public void setLayoutKey(String layoutKey) {
        this.layoutKey = layoutKey;
    }

    public void setLayoutVersion(int layoutVersion) {
        this.layoutVersion = layoutVersion;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public LogicBean getLogic() {
        return logic;
    }

    public static class LogicBean {
        private List<ActiveBean> active;

        public List<ActiveBean> getActive() {
            return active;
        }

        public static class ActiveBean {
            private List<InitiativeBean> initiative;
            private List<PassiveBean> passive;

            public List<InitiativeBean> getInitiative() {
                return initiative;
            }

            public List<PassiveBean> getPassive() {
                return passive;
            }

            public static class InitiativeBean {
                private String key;
                private int operator;
                private String value;
                private Object max;
                private Object min;

                public String getKey() {
                    return key;
                }

                public int getOperator() {
                    return operator;
                }

                public String getValue() {
                    return value;
                }

                public Object getMax() {
                    return max;
                }

                public Object getMin() {
                    return min;
                }
            }

            public static class PassiveBean {
                private String id;
                private int type;
                private Object value;

                public String getId() {
                    return id;
                }

                public int getType() {
                    return type;
                }

                public Object getValue() {
                    return value;
                }
            }
        }
    }
}
