package com.heytap.smarthome.iot.net.okhttp;

import netlib.HostVerifierHolder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Each call reads the verifier currently held in HostVerifierHolder, so replacing that field
 * affects every later handshake that uses this class.
 */
public class BasicHostVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String host, SSLSession session) {
        return HostVerifierHolder.verifier.verify(host, session);
    }
}
