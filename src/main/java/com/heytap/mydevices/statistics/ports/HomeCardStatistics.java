/*
 * Declares six home-card events, each taking a dedicated bean and all sharing log tag 3039803.
 * Their event ids run from suffix 08 to 13 in declaration order.
 */
package com.heytap.mydevices.statistics.ports;

import com.heytap.mydevices.statistics.UPLOAD;
import com.heytap.mydevices.statistics.bean.AddHasRemovedCardBean;
import com.heytap.mydevices.statistics.bean.DragedCardBean;
import com.heytap.mydevices.statistics.bean.HomeCardClickBean;
import com.heytap.mydevices.statistics.bean.RemoveCardBean;
import com.heytap.mydevices.statistics.bean.SauDialogClickBean;

public interface HomeCardStatistics {
    @UPLOAD(eventId = "303980308", logTag = "3039803")
    void removeCard(RemoveCardBean bean);

    @UPLOAD(eventId = "303980309", logTag = "3039803")
    void addHasRemovedCard(AddHasRemovedCardBean bean);

    @UPLOAD(eventId = "303980310", logTag = "3039803")
    void clicked(HomeCardClickBean bean);

    /**
     * clickInstallDialog and clickDownloadAndInstallDialog take the same SauDialogClickBean type,
     * so only their event ids, 11 and 12, tell the two dialog clicks apart.
     */
    @UPLOAD(eventId = "303980311", logTag = "3039803")
    void clickInstallDialog(SauDialogClickBean bean);

    @UPLOAD(eventId = "303980312", logTag = "3039803")
    void clickDownloadAndInstallDialog(SauDialogClickBean bean);
    @UPLOAD(eventId = "303980313", logTag = "3039803")
    void clickDragedCardItem(DragedCardBean bean);
    
}
