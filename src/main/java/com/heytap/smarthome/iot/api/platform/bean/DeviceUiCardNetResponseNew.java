/*
 * Carries the UI card lookup response: data holds one map of card entries and one map of layout
 * entries, each keyed by a string. The toString methods nest, so logging the response prints every
 * card and layout.
 */
package com.heytap.smarthome.iot.api.platform.bean;

import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;

import java.util.Map;

public class DeviceUiCardNetResponseNew extends BaseNetResponse {

    public DataBean data;

    @Override
    public String toString() {
        return "DeviceUiCardResponse{" +
                "data=" + data +
                '}';
    }

    public static class DataBean {

        public Map<String, CardInfoBean> cardInfo;

        public Map<String, LayoutInfoBean> layoutInfo;

        @Override
        public String toString() {
            return "DataBean{" +
                    "cardInfo=" + cardInfo +
                    ", layoutInfo=" + layoutInfo +
                    '}';
        }

        /**
         * useSpec and version are Integer, not int, so an entry without them reads as null rather
         * than 0. layoutKey is a field name LayoutInfoBean also carries.
         */
        public static class CardInfoBean {

            public String id;
            public String productId;
            public Integer useSpec;
            public Integer version;
            public String downloadUrl;
            public String layoutKey;

            @Override
            public String toString() {
                return "CardInfoBean{" +
                        "id='" + id + '\'' +
                        ", productId='" + productId + '\'' +
                        ", useSpec=" + useSpec +
                        ", version=" + version +
                        ", downloadUrl='" + downloadUrl + '\'' +
                        ", layoutKey='" + layoutKey + '\'' +
                        '}';
            }
        }

        /**
         * layoutVersion is boxed as well, so check it for null before unboxing.
         */
        public static class LayoutInfoBean {

            public String layoutKey;

            public String layoutUrl;

            public Integer layoutVersion;

            @Override
            public String toString() {
                return "LayoutInfoBean{" +
                        "layoutKey='" + layoutKey + '\'' +
                        ", layoutUrl='" + layoutUrl + '\'' +
                        ", layoutVersion=" + layoutVersion +
                        '}';
            }
        }
    }
}
