/*
 * Request bean holding a list of product model strings and a useSpec integer; callers fill it
 * through the setters, read it back through the getters, and it extends BaseNetRequest.
 */
package com.heytap.smarthome.iot.api.platform.bean.request;

import com.heytap.smarthome.iot.net.BaseNetRequest;

import java.util.List;

/**
 * @综述 非heythings端产品UICard请求
 */
public class MyUiCardOtherRequestNew extends BaseNetRequest {

    private List<String> productModels;
    private int useSpec;

    public List<String> getProductModels() {
        return productModels;
    }

    public int getUseSpec() {
        return useSpec;
    }

    public void setProductModels(List<String> productModels) {
        this.productModels = productModels;
    }

    public void setUseSpec(int useSpec) {
        this.useSpec = useSpec;
    }

    @Override
    public String toString() {
        // The label printed here lacks the New suffix of the class name, so log output reads
        // MyUiCardOtherRequest{...}.
        return "MyUiCardOtherRequest{" +
                "productModels=" + productModels +
                ", useSpec=" + useSpec +
                '}';
    }
}
