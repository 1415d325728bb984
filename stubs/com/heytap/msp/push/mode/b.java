// Stand-in for the push SDK's data message bean (its name in the SDK is obfuscated); b() is the message content.
package com.heytap.msp.push.mode;

public class b {
    private final String content;

    public b(String content) {
        this.content = content;
    }

    public String b() {
        return content;
    }
}
