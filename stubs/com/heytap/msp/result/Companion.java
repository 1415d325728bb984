// Stand-in for the MSP SDK's result-code holder that AccountErrorCode extends (its name in the SDK is obfuscated).
package com.heytap.msp.result;

public class Companion {
}
