/*
 * Holds two fixed lookup tables, built once when the object is first used. Callers look a number
 * up in one, and SparseArray.get gives null for any number not put here.
 */
package app.core

import android.util.SparseArray

/**
 * Names for the numbers that the linkage requests carry, for the logs: the device list types of
 * LinkageDeviceProcessor and the command codes of RemoteCallProcessor.
 */
object DeviceTypeMap {

    /**
     * Types 1 and 3 both map to "all devices", so a logged name cannot tell these two apart.
     */
    private val types = SparseArray<String>().apply {
        put(1, "all devices")
        put(2, "connected devices")
        put(3, "all devices")
        put(4, "local device")
    }

    /**
     * The high half groups the codes: requests under 0x1xxxx, notifications under 0x2xxxx and
     * inner events under 0x3xxxx. For example, 0x10001 is 65537. Gaps such as 0x10004 or 0x2000A
     * look up as null.
     */
    private val codeNames = SparseArray<String>().apply {
        put(0, "CODE_FIRST_INIT")
        put(0x10001, "CODE_REQUEST_DEVICES")
        put(0x10002, "CODE_DEVICE_METHOD_CALL")
        put(0x10003, "CODE_REQUEST_PAIRED_DEVICES")
        put(0x10005, "CODE_REQUEST_FROM_PEER")
        put(0x10006, "CODE_REQUEST_QUERY")
        put(0x10007, "CODE_REQUEST_LINKAGE")
        put(0x10008, "CODE_REQUEST_DEVICE_STATE")
        put(0x10009, "CODE_REQUEST_CAPSULE_STATE")
        put(0x1000A, "CODE_REQUEST_IS_CAPSULE_SHOW")
        put(0x1000B, "CODE_CAN_QUERY_LINKAGE")
        put(0x20002, "CODE_NOTIFY_EAR_STATE_CHANGE")
        put(0x20003, "CODE_NOTIFY_ACCOUNT_STATE_CHANGE")
        put(0x20004, "CODE_NOTIFY_PAIRED_DEVICE_ACTION")
        put(0x20005, "CODE_NOTIFY_DEVICE_RELATED_CHANGED")
        put(0x20006, "CODE_NOTIFY_DEVICE_ACTION")
        put(0x20007, "CODE_NOTIFY_EVENT")
        put(0x20008, "CODE_SET_STATE")
        put(0x20009, "CODE_NOTIFY_PAIRED_DEVICE")
        put(0x2000B, "CODE_NOTIFY_TYPE")
        put(0x30001, "CODE_INNER_INIT")
        put(0x30002, "CODE_INNER_DEVICE_REMOVED")
        put(0x30005, "CODE_INNER_DEVICE_ADDED")
        put(0x30006, "CODE_INNER_DEVICE_CONNECTION_UPDATED")
        put(0x30007, "CODE_INNER_DEVICE_UPDATED")
    }

    /**
     * Returns the live table, not a copy, so a put by any caller changes it for every reader.
     */
    fun getTypes(): SparseArray<String> = types

    fun codeNames(): SparseArray<String> = codeNames
}
