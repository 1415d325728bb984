// Stand-in for the MSP account SDK's AccountConfig and its Builder.
package com.heytap.msp.sdk.account;

public class AccountConfig {
    private final boolean exp;
    private final AccountExtension extension;

    private AccountConfig(Builder builder) {
        this.exp = builder.exp;
        this.extension = builder.extension;
    }

    public static class Builder {
        private boolean exp;
        private AccountExtension extension;

        public Builder isExp(boolean exp) {
            this.exp = exp;
            return this;
        }

        public Builder extension(AccountExtension extension) {
            this.extension = extension;
            return this;
        }

        public AccountConfig build() {
            return new AccountConfig(this);
        }
    }
}
