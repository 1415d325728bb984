/*
 * Holds the language file response: data gives the download url, version, language, region, md5
 * value and size in bytes of one language resource. The outer toString also appends
 * BaseNetResponse's own text.
 */
package com.heytap.smarthome.iot.api.platform.bean;

import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;

public class NetResponseLanguageResource extends BaseNetResponse{

    private LanguageResourceData data;

    public LanguageResourceData getData() {
        return data;
    }

    public void setData(LanguageResourceData data) {
        this.data = data;
    }

    public static class LanguageResourceData {

        private String downloadUrl;
        /**
         * version is an int, so an unset value reads as 0.
         */
        private int version;
        private String language;
        private String region;
        private String md5;
        /**
         * 文件大小（字节）
         */
        private long contentSize;
        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public long getContentSize() {
            return contentSize;
        }

        public void setContentSize(long contentSize) {
            this.contentSize = contentSize;
        }

        @Override
        public String toString() {
            // The text labels contentSize as fileLength and quotes version like a string, so
            // search logs for those labels rather than the field names.
            return "LanguageResourceData{" +
                    "downloadUrl='" + downloadUrl + '\'' +
                    ", version='" + version + '\'' +
                    ", language='" + language + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", fileLength=" + contentSize +
                    ", region=" + region +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Appends whatever BaseNetResponse.toString returns after the data block.
        return "ResponseLanguageResource{" +
                "data=" + data +
                '}' + super.toString();
    }
}
