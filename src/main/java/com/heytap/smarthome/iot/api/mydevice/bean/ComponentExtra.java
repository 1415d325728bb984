/*
 * Holds four strings named uri, authority, method and extra behind plain getters and setters, with
 * no checks or defaults, and prints all four in toString. MyDeviceListBean keeps one of these as
 * its componentExtra.
 */
package com.heytap.smarthome.iot.api.mydevice.bean;

public class ComponentExtra {
    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * the accessors.
     */
    String uri;
    String authority;
    String method;
    String extra;

    public String getAuthority() {
        return authority;
    }

    public String getExtra() {
        return extra;
    }

    public String getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Null fields are printed as the word null inside the quotes, because string concatenation
        // turns a null reference into "null".
        return "ComponentExtra{" +
                "uri='" + uri + '\'' +
                ", authority='" + authority + '\'' +
                ", method='" + method + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
