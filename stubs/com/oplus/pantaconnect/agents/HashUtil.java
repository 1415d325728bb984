// Stand-in for a PantaConnect protobuf hash helper (its name in the SDK is obfuscated): folds a field number
// into a message hash, ((hash * multiplier) + fieldNumber) * prime.
package com.oplus.pantaconnect.agents;

public final class HashUtil {
    private HashUtil() {
    }

    public static int combine(int hash, int multiplier, int fieldNumber, int prime) {
        return ((hash * multiplier) + fieldNumber) * prime;
    }
}
