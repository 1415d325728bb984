/*
 * Declares one event, showUserStatement, which carries a UserStatementBean under log tag 3039807.
 */
package com.heytap.mydevices.statistics.ports;

import com.heytap.mydevices.statistics.UPLOAD;
import com.heytap.mydevices.statistics.bean.UserStatementBean;

public interface UserStatementStatistics {
    @UPLOAD(eventId = "303980701", logTag = "3039807")
    void showUserStatement(UserStatementBean bean);
}
