// Stand-in for the account SDK's AccountResult bean.
package com.heytap.usercenter.accountsdk;

public class AccountResult {
}
