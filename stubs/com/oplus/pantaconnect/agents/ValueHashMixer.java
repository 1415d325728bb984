// Stand-in for a PantaConnect protobuf hash helper (its name in the SDK is obfuscated): adds a field value to a
// message hash, then folds in the next field number, (((hash + value) * multiplier) + fieldNumber) * prime.
package com.oplus.pantaconnect.agents;

public final class ValueHashMixer {
    private ValueHashMixer() {
    }

    public static int addAndMix(int hash, int value, int multiplier, int fieldNumber, int prime) {
        return (((hash + value) * multiplier) + fieldNumber) * prime;
    }
}
