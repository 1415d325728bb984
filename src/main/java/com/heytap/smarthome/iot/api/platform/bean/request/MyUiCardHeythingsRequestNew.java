/*
 * Request bean holding a list of product id strings and a useSpec integer; callers fill it through
 * the setters, read it back through the getters, and it extends BaseNetRequest.
 */
package com.heytap.smarthome.iot.api.platform.bean.request;

import com.heytap.smarthome.iot.net.BaseNetRequest;

import java.util.List;

/**
 * @综述 heythings端产品UICard请求
 */
public class MyUiCardHeythingsRequestNew extends BaseNetRequest {

    private List<String> productIds;
    private int useSpec;

    public List<String> getProductIds() {
        return productIds;
    }

    public int getUseSpec() {
        return useSpec;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }

    public void setUseSpec(int useSpec) {
        this.useSpec = useSpec;
    }

    @Override
    public String toString() {
        // The label printed here lacks the New suffix of the class name, so log output reads
        // MyUiCardHeythingsRequest{...}.
        return "MyUiCardHeythingsRequest{" +
                "productIds=" + productIds +
                ", useSpec=" + useSpec +
                '}';
    }
}
