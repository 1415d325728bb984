/*
 * Declares the Retrofit service for this package: each method takes its path through @Url and
 * returns an RxJava Observable of the unparsed response body. The token and deviceId arguments
 * travel as request headers, which RequestInterceptor strips and, for GET and POST, hands to
 * HeaderUtil.
 */
package com.heytap.smarthome.iot.net;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

public interface RequestInterface {

    @GET
    Observable<ResponseBody> queryCloudGetRx(@Url String subUrl, @QueryMap Map<String, Object> map);

    @GET
    Observable<ResponseBody> queryGetRxWithToken(@Url String subUrl, @Header("token") String token,
                                                           @Header("deviceId") String deviceId, @QueryMap Map<String, Object> map);

    @POST
    Observable<ResponseBody> queryPostRxWithToken(@Url String subUrl, @Header("token") String token,
                                                                @Header("deviceId") String deviceId, @Body RequestBody requestBody);


    /**
     * Same name as the overload above. The two differ only in taking a RequestBody or a Map as the last
     * argument.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> queryPostRxWithToken(@Url String subUrl, @Header("token") String token,
                                                                @Header("deviceId") String deviceId, @FieldMap Map<String, Object> map);

}
