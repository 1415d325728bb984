package com.heytap.smarthome.iot.net;

import app.core.Du;
import app.core.Qo;
import app.core.SS;
import app.core.Ts;
import app.core.W6;
import app.core.XY;
import app.core.cY;
import app.core.qr;
import app.core.ra0;
import app.core.uP;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

/**
 * RequestInterceptor reads and strips the values named "token" and "deviceId" before the request
 * is sent.
 */
public interface RequestInterface {

    @Ts
    Observable<XY> queryCloudGetRx(@ra0 String subUrl, @SS Map<String, Object> map);

    @Ts
    Observable<XY> queryGetRxWithToken(@ra0 String subUrl, @Du("token") String token,
                                                           @Du("deviceId") String deviceId, @SS Map<String, Object> map);

    @uP
    Observable<XY> queryPostRxWithToken(@ra0 String subUrl, @Du("token") String token,
                                                                @Du("deviceId") String deviceId, @W6 cY requestBody);


    /**
     * Same name as the overload above. The two differ only in taking a cY or a Map as the last
     * argument.
     */
    @qr
    @uP
    Observable<XY> queryPostRxWithToken(@ra0 String subUrl, @Du("token") String token,
                                                                @Du("deviceId") String deviceId, @Qo Map<String, Object> map);

}
