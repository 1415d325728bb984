/*
 * Turns the callback-based AccountSdk queries into blocking static calls. Each method passes a
 * NoMainThreadCallback to AccountSdk, then holds the calling thread on a one-count CountDownLatch
 * for at most 2000 ms. After that it reads the value the callback stored in a one-element array.
 * Only a response code of 0 fills that array. Any other code, a timeout or an interrupt leaves the
 * default, so callers get an empty string, false or null instead of an error. The methods share no
 * state and can be called in any order.
 */
package com.heytap.msp.account;

import android.text.TextUtils;

import com.heytap.msp.account.bean.AccountCountry;
import com.heytap.msp.account.bean.AuthToken;
import com.heytap.msp.account.bean.UserName;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.sdk.AccountSdk;
import com.heytap.msp.sdk.base.callback.NoMainThreadCallback;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.model.AccountEntity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Declared abstract and holding only static methods, so it is used without creating instances.
 */
public abstract class AccountWrapperExt {

  public static String getToken() {
    // A one-element array is used because the anonymous callback can only capture effectively
    // final locals; the callback writes slot 0 and the caller reads it after the wait.
    AuthToken[] result = { null };
    // The count is 1, so the single countDown in the callback is enough to release the waiting
    // caller.
    final CountDownLatch countDown = new CountDownLatch(1);
    MspLog.d("AccountWrapperExt", "AccountSdk.getToken");
    AccountSdk.getToken(new NoMainThreadCallback() {
      public void callback(BizResponse response) {
        MspLog.d("AccountWrapperExt", "getToken(),response code:" + response.getCode());
        // Only code 0 counts as success; any other code leaves result[0] null, which becomes an
        // empty string below.
        if (response.getCode() == 0) {
          result[0] = (AuthToken) response.getResponse();
        }
        MspLog.d("AccountWrapperExt", "getToken(),countDown.countDown---" + (result[0] != null));
        // The latch is counted down on every response, success or not, so a failed call returns at
        // once instead of after the full timeout.
        countDown.countDown();
      }
    });

    MspLog.d("AccountWrapperExt", "getToken(),countDown.await");
    try {
      // This blocks for at most 2000 ms; a false result means timeout, which is only logged, and
      // the method then returns whatever result[0] holds, normally still the default. A response
      // that arrives later still writes the array, but nothing reads it. Because the caller blocks
      // here, a callback delivered on this same thread could not run until the wait ends.
      boolean await = countDown.await(2000L, TimeUnit.MILLISECONDS);
      if (await) {
        MspLog.d("AccountWrapperExt", "getToken(),countDown.await to 0");
      }
    } catch (InterruptedException e) {
      // This restores the interrupt flag so callers up the stack can still see it; the method then
      // falls through and returns the default instead of throwing.
      Thread.currentThread().interrupt();
    }
    if (result[0] != null) {
      MspLog.d("AccountWrapperExt", "getToken return result:token present");
      // The token string itself is returned; since failure also yields "", callers cannot tell a
      // failed or timed-out call from an empty token.
      return result[0].getToken();
    } else {
      MspLog.d("AccountWrapperExt", "getToken return result:null");
      return "";
    }
  }


  public static boolean isLogin() {
    boolean[] result = { false };
    final CountDownLatch countDown = new CountDownLatch(1);
    MspLog.d("AccountWrapperExt", "AccountSdk.isLogin");
    AccountSdk.isLogin(new NoMainThreadCallback() {
      public void callback(BizResponse response) {
        if (response.getCode() == 0) {
          // The response is cast to Boolean and unboxed into the array; false stays when the code
          // is not 0.
          result[0] = (Boolean) response.getResponse();
        }
        MspLog.d("AccountWrapperExt", "isLogin(),countDown.countDown---" + result[0]);
        countDown.countDown();
      }
    });

    MspLog.d("AccountWrapperExt", "isLogin(),countDown.await");
    try {
      boolean await = countDown.await(2000L, TimeUnit.MILLISECONDS);
      if (await) {
        MspLog.d("AccountWrapperExt", "isLogin(),countDown.await to 0");
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    MspLog.d("AccountWrapperExt", "isLogin return result:" + result[0]);
    // false stands equally for not logged in, a non-zero code, a timeout and an interrupt.
    return result[0];
  }

  /**
   * Same wait-and-read pattern as isLogin; the answer is false on any failure or timeout.
   */
  public static boolean isSupportAccountCountry() {
    boolean[] result = { false };
    final CountDownLatch countDown = new CountDownLatch(1);
    MspLog.d("AccountWrapperExt", "AccountSdk.isSupportAccountCountry");
    AccountSdk.isSupportAccountCountry(new NoMainThreadCallback() {
      public void callback(BizResponse response) {
        if (response.getCode() == 0) {
          result[0] = (Boolean) response.getResponse();
        }
        MspLog.d("AccountWrapperExt", "isSupportAccountCountry(),countDown.countDown---" + result[0]);
        countDown.countDown();
      }
    });

    MspLog.d("AccountWrapperExt", "isSupportAccountCountry(),countDown.await");
    try {
      boolean await = countDown.await(2000L, TimeUnit.MILLISECONDS);
      if (await) {
        MspLog.d("AccountWrapperExt", "isSupportAccountCountry(),countDown.await to 0");
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    MspLog.d("AccountWrapperExt", "isSupportAccountCountry return result:" + result[0]);
    return result[0];
  }

  public static String reqAccountCountry() {
    AccountCountry[] result = { null };
    final CountDownLatch countDown = new CountDownLatch(1);
    AccountSdk.reqAccountCountry(new NoMainThreadCallback() {
      public void callback(BizResponse response) {
        if (response.getCode() == 0) {
          result[0] = (AccountCountry) response.getResponse();
        }
        MspLog.d("AccountWrapperExt", "reqAccountCountry(),countDown.countDown---" + JsonUtil.beanToJson(result[0]));
        countDown.countDown();
      }
    });

    MspLog.d("AccountWrapperExt", "reqAccountCountry(),countDown.await");
    try {
      boolean await = countDown.await(2000L, TimeUnit.MILLISECONDS);
      if (await) {
        MspLog.d("AccountWrapperExt", "reqAccountCountry(),countDown.await to 0");
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }

    MspLog.d("AccountWrapperExt", "reqAccountCountry return result:" + JsonUtil.beanToJson(result[0]));
    // The country is returned only when a response arrived and its country is non-empty;
    // TextUtils.isEmpty treats null and "" alike, so both fall back to "".
    if (result[0] != null && !TextUtils.isEmpty(( result[0]).getAccountCountry())) {
      MspLog.d("AccountWrapperExt", "reqAccountCountry return result:" + result[0].getAccountCountry());
      return result[0].getAccountCountry();
    } else {
      MspLog.d("AccountWrapperExt", "reqAccountCountry return result:");
      return "";
    }
  }

  /**
   * Same pattern as reqAccountCountry: a missing response and an empty name both yield "".
   */
  public static String getUserName() {
    UserName[] result = { null };
    final CountDownLatch countDown = new CountDownLatch(1);
    AccountSdk.getUserName(new NoMainThreadCallback() {
      public void callback(BizResponse response) {
        if (response.getCode() == 0) {
          result[0] = (UserName) response.getResponse();
        }
        MspLog.d("AccountWrapperExt", "getUserName(),countDown.countDown---" + JsonUtil.beanToJson(result[0]));
        countDown.countDown();
      }
    });

    MspLog.d("AccountWrapperExt", "getUserName(),countDown.await");
    try {
      boolean await = countDown.await(2000L, TimeUnit.MILLISECONDS);
      if (await) {
        MspLog.d("AccountWrapperExt", "getUserName(),countDown.await to 0");
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }

    MspLog.d("AccountWrapperExt", "getUserName return result:" + JsonUtil.beanToJson(result[0]));
    if (result[0] != null && !TextUtils.isEmpty((result[0]).getUserName())) {
      MspLog.d("AccountWrapperExt", "getUserName return result:" + result[0].getUserName());
      return result[0].getUserName();
    } else {
      return "";
    }
  }

  /**
   * Returns the SDK's AccountEntity as received, or null on a non-zero code, timeout or interrupt,
   * so callers must check for null.
   */
  public static AccountEntity getAccountEntity() {
    AccountEntity[] result = { null };
    final CountDownLatch countDown = new CountDownLatch(1);
    AccountSdk.getAccountEntity(new NoMainThreadCallback() {
      public void callback(BizResponse response) {
        if (response.getCode() == 0) {
          result[0] = (AccountEntity) response.getResponse();
        }
        MspLog.d("AccountWrapperExt", "getAccountEntity(),countDown.countDown---" + (result[0] != null));
        countDown.countDown();
      }
    });

    MspLog.d("AccountWrapperExt", "getAccountEntity(),countDown.await");
    try {
      boolean await = countDown.await(2000L, TimeUnit.MILLISECONDS);
      if (await) {
        MspLog.d("AccountWrapperExt", "getAccountEntity(),countDown.await to 0");
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    MspLog.d("AccountWrapperExt", "getAccountEntity return result:" + (result[0] != null));
    return result[0];
  }

  /**
   * Like getAccountEntity, but for AccountResult; the value is returned as received, or null on
   * failure.
   */
  public static AccountResult getAccountResult() {
    AccountResult[] result = { null };
    final CountDownLatch countDown = new CountDownLatch(1);
    AccountSdk.getAccountResult(new NoMainThreadCallback() {
      public void callback(BizResponse response) {
        if (response.getCode() == 0) {
          result[0] = (AccountResult) response.getResponse();
        }
        MspLog.d("AccountWrapperExt", "getAccountResult(),countDown.countDown---" + JsonUtil.beanToJson(result[0]));
        countDown.countDown();
      }
    });

    MspLog.d("AccountWrapperExt", "getAccountResult,countDown.await");
    try {
      boolean await = countDown.await(2000L, TimeUnit.MILLISECONDS);
      if (await) {
        MspLog.d("AccountWrapperExt", "getAccountResult(),countDown.await to 0");
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    MspLog.d("AccountWrapperExt", "getAccountResult return result:" + JsonUtil.beanToJson(result[0]));
    return result[0];
  }
}
