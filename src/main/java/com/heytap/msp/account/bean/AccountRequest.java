/*
 * Carries a login request's context and whether to show the OP login, both copied out of a Builder
 * when the request is constructed.
 */
package com.heytap.msp.account.bean;

import android.content.Context;

import java.io.Serializable;

public class AccountRequest implements Serializable {

    private final boolean showOPLogin;

    /**
     * transient, so the Context is not serialized and is null in a deserialized copy; only
     * showOPLogin survives serialization.
     */
    private final transient Context activity;

    public AccountRequest(Builder builder) {
        this.activity = Builder.readActivity(builder);
        this.showOPLogin = Builder.readShowOPLogin(builder);

    }

    public Context getActivity() {
        return activity;
    }

    public boolean isShowOPLogin() {
        return showOPLogin;
    }

    public abstract static class Builder {
        public static Context readActivity(Builder builder) {
            throw null;
        }

        public static boolean readShowOPLogin(Builder builder) {
            throw null;
        }
    }

}
