/*
 * Device scanner that also takes resolved IP lists, URL, domain and GSLB values, and reports
 * whether results are needed.
 */
package app.core;

import java.util.List;

public interface SmartHomeScanner extends DeviceScanner {
    void setResultIps(List<String> result);

    void setGslbValue(String url, String value);

    boolean isNeedUse();

    void setIpList(List<String> ipList);

    void setUrl(String url);

    void setDomain(String url);
}
