// Stand-in for the PantaConnect SDK's PullUpStrategyType protobuf enum: when the service wakes the app.
package com.oplus.pantaconnect.fusionservice;

public enum PullUpStrategyType {
    IMMEDIATE_RESPONSE
}
