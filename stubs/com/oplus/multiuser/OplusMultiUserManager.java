// Stand-in for the vendor OS framework's multi-user extension (com.oplus.multiuser.OplusMultiUserManager).
// A stock build has no "system clone" user, so its id is one no user has (UserHandle's USER_NULL).
package com.oplus.multiuser;

public class OplusMultiUserManager {
    private static final int USER_NULL = -10000;
    private static final OplusMultiUserManager INSTANCE = new OplusMultiUserManager();

    private OplusMultiUserManager() {
    }

    public static OplusMultiUserManager getInstance() {
        return INSTANCE;
    }

    public int getMultiSystemUserId() {
        return USER_NULL;
    }
}
