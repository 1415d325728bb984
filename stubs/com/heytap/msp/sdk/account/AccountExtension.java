// Stand-in for the MSP account SDK's AccountExtension: the host tells the SDK whether it is foreground and may show account pages.
package com.heytap.msp.sdk.account;

public abstract class AccountExtension {
    public boolean isForeground() {
        return false;
    }

    public boolean isShowAcPage() {
        return false;
    }
}
