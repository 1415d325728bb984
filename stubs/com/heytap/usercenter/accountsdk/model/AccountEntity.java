// Stand-in for the account SDK's AccountEntity: the signed-in account's ssoid and token.
package com.heytap.usercenter.accountsdk.model;

public class AccountEntity {
    public String ssoid;
    public String authToken;
}
