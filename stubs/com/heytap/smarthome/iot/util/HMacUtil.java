// Stand-in for the smart-home IoT SDK's HMacUtil: signs request parameters with HMAC-SHA256. The entries
// are sorted by key and joined as key=value&key=value; the result is lower-case hex.
package com.heytap.smarthome.iot.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HMacUtil {
    private HMacUtil() {
    }

    public static String getMacSha256(Map<String, String> params, String secret) {
        return getMacSha256(params, null, secret);
    }

    public static String getMacSha256(Map<String, String> params, Map<String, String> moreParams, String secret) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        if (moreParams != null) {
            sorted.putAll(moreParams);
        }
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] key = String.valueOf(secret).getBytes(StandardCharsets.UTF_8);
            // HMAC pads a short key with zero bytes, so an empty key (a GET has no body) signs as
            // the one-byte key 0; SecretKeySpec refuses an empty array.
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[]{0} : key, "HmacSHA256"));
            return DigestUtil.hex(mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
