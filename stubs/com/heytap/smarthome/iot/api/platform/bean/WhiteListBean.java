// Stand-in for the smart-home IoT SDK's WhiteListBean: a supported product.
package com.heytap.smarthome.iot.api.platform.bean;

public class WhiteListBean {
    private String productId;
    private String productModel;
    private int supportUiCardUseSpecs;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public int getSupportUiCardUseSpecs() {
        return supportUiCardUseSpecs;
    }

    public void setSupportUiCardUseSpecs(int supportUiCardUseSpecs) {
        this.supportUiCardUseSpecs = supportUiCardUseSpecs;
    }
}
