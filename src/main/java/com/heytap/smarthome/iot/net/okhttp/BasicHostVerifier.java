package com.heytap.smarthome.iot.net.okhttp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Each call reads the default verifier currently held by HttpsURLConnection, so replacing it
 * affects every later handshake that uses this class.
 */
public class BasicHostVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String host, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
