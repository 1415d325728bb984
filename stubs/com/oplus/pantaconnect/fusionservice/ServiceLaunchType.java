// Stand-in for the PantaConnect SDK's ServiceLaunchType protobuf enum: how the service wakes the app.
package com.oplus.pantaconnect.fusionservice;

public enum ServiceLaunchType {
    START_SERVICE
}
