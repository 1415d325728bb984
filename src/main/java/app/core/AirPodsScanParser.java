/*
 * Turns a raw BLE scan record into a ParsedBroadcast. parseBroadcast hex-encodes the bytes and
 * drops records without either accepted prefix. It then asks detectBroadcastType to classify the
 * record by its full prefix and model code. Finally it maps the four hex digits at characters
 * 14-17 to a model name and feature mask. The two static code sets are filled once in the static
 * initializer and act as allow-lists for two of the three formats, and every listed code has its
 * own case in the parseBroadcast switch.
 */
package app.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public abstract class AirPodsScanParser {
    // 蓝牙库返回的ScanRecord hex字符串
    // 1E FF 4C 00    07 19 01 09    20 06 20 20 37 05

    final static String TAG = "ParseScanResult";
    final static int BROADCAST_TYPE_AIRPODS_PRO = 0x01;
    final static int BROADCAST_TYPE_AIRPODS = 0x02;
    final static int BROADCAST_TYPE_CLOSE = 0x03;

    /**
     * Model codes accepted for records with the second prefix. The set is public and mutable, so
     * changing it changes which records detectBroadcastType accepts.
     */
    public static final Set<String> primaryModelCodes = new HashSet<>();
    /**
     * Model codes accepted for records with the third prefix. Like the set above, it is public and
     * mutable.
     */
    public static final Set<String> secondaryModelCodes = new HashSet<>();
    static {
        primaryModelCodes.add("1B20"); // AirPods 4 (ANC)
        primaryModelCodes.add("1920"); // AirPods 4
        primaryModelCodes.add("2420"); // AirPods Pro 2
        primaryModelCodes.add("1420"); // AirPods Pro 2
        primaryModelCodes.add("2720"); // AirPods Pro 3

        secondaryModelCodes.add("0220"); // AirPods 1
        secondaryModelCodes.add("0F20"); // AirPods 2
        secondaryModelCodes.add("1320"); // AirPods 3
        secondaryModelCodes.add("0A20"); // AirPods Max
        secondaryModelCodes.add("1F20"); // AirPods Max
        secondaryModelCodes.add("0E20"); // AirPods Pro 1
    }

    /**
     * Result holder filled by parseBroadcast. features stays 0 when the model code has no switch
     * case.
     */
    public static class ParsedBroadcast {
        public int type;           // BROADCAST_TYPE_AIRPODS_PRO、BROADCAST_TYPE_AIRPODS 或 BROADCAST_TYPE_CLOSE
        public String model;       // 设备型号
        public int features;

        @Override
        public String toString() {
            if (TextUtils.isEmpty(model)) {
                model = "unknow";
            }
            // The pattern is a regex whose trailing + repeats only the final s, so each model name
            // produced by parseBroadcast prints with that word shortened to AP.
            return "BroadcastType: " + type +
                    ", DeviceModel: " + model.replaceAll("AirPods+", "AP") +
                    ", Features: 0x" + Integer.toHexString(features);
        }
    }

    /**
     * 判断广播包类型，未知时返回 0
     */
    public static int detectBroadcastType(String hexRecord) {
        // 格式1: 1EFF4C00071901
        if (hexRecord.startsWith("1EFF4C00071901")) {
            // 检查是否手动关闭 at index 24-25
            if (hexRecord.length() >= 26 && hexRecord.charAt(24) == '3' && hexRecord.charAt(25) == '9') {
                // Reached when the byte at index 12 of the record is 0x39. The length guard keeps
                // charAt in range when a short string is passed directly.
                Log.i(TAG, "BROADCAST_TYPE_CLOSE hexRecord " + hexRecord);
                return  BROADCAST_TYPE_CLOSE;
            }

            // This format accepts any model code, so codes without a switch case can reach the
            // default branch of parseBroadcast. In the sample record above, byte 12 is 0x37, so
            // that record lands here.
            return BROADCAST_TYPE_AIRPODS_PRO;
        }

        // 格式2: 1EFF4C00071907
        if (hexRecord.startsWith("1EFF4C00071907")) {
            // substring(14, 18) throws if the string is shorter than 18 characters. parseBroadcast
            // always passes at least 24, but direct callers must ensure the length themselves.
            String modelCode = hexRecord.substring(14, 18);
            if (primaryModelCodes.contains(modelCode)) {
                return BROADCAST_TYPE_AIRPODS;
            } else {
                return 0;
            }
        }

        // 格式3: 14FF4C00070F00
        if (hexRecord.startsWith("14FF4C00070F00")) {
            String modelCode = hexRecord.substring(14, 18);
            if (secondaryModelCodes.contains(modelCode)) {
                return BROADCAST_TYPE_AIRPODS;
            } else {
                return 0;
            }
        }

        // Any other prefix lands here, including a record that starts with 14FF4C but differs in
        // the bytes after it.
        return 0;
    }

    /**
     * 解析蓝牙广播数据
     *
     * @param data BLE scan record bytes
     * @return ParsedBroadcast object, or null if invalid
     */
    public static ParsedBroadcast parseBroadcast(byte[] data) {
        // Twelve bytes give a 24-character hex string, enough for the prefix checks and the model
        // code substring below.
        if (data == null || data.length < 12) {
            Log.w(TAG, "Invalid scan record");
            return null;
        }

        // Convert bytes to hex string
        StringBuilder hexBuilder = new StringBuilder();
        for (byte b : data) {
            // %02X on a Byte formats its unsigned value, so each byte becomes exactly two
            // uppercase digits. Uppercase matters because every prefix and code-set entry is
            // compared case-sensitively.
            hexBuilder.append(String.format("%02X", b));
        }
        String hexRecord = hexBuilder.toString();

        // 验证Apple设备
        if (!hexRecord.startsWith("1EFF4C") && !hexRecord.startsWith("14FF4C")) {
            // This shorter prefix check only filters early; detectBroadcastType then applies the
            // full 14-character prefixes.
            Log.w(TAG, "Not an Apple device broadcast");
            return null;
        }

        ParsedBroadcast result = new ParsedBroadcast();

        // 检测广播类型
        result.type = detectBroadcastType(hexRecord);
        if (result.type == 0) {
            Log.w(TAG, "Unknown broadcast pattern");
            return null;
        }

        try {
            // 提取并解析型号码（各格式通用）
            String modelCode = hexRecord.substring(14, 18);
            int modelNum = Integer.parseInt(modelCode, 16);
            result.features = 0;

            switch (modelNum) {
                case 0x0220:
                    result.model = "AirPods 1";
                    result.features = 0x21;
                    break;
                case 0x0A20:
                case 0x1F20:
                    result.model = "AirPods Max";
                    result.features = 0x667;
                    break;
                case 0x0E20:
                    result.model = "AirPods Pro 1";
                    result.features = 0x665;
                    break;
                case 0x0F20:
                    result.model = "AirPods 2";
                    result.features = 0x21;
                    break;
                case 0x1320:
                    result.model = "AirPods 3";
                    result.features = 0x61;
                    break;
                case 0x1420:
                case 0x2420:
                    result.model = "AirPods Pro 2";
                    result.features = 0x47D;
                    break;
                case 0x1920:
                    result.model = "AirPods 4";
                    result.features = 0x61;
                    break;
                case 0x1B20:
                    result.model = "AirPods 4 (ANC)";
                    result.features = 0x67D;
                    break;
                case 0x2720:
                    result.model = "AirPods Pro 3";
                    result.features = 0x47D;
                    break;
                default:
                    // 未知型号，统一处理
                    result.model = "Unknown Model (0x" + modelCode + ")";
                    break;
            }

            return result;

        } catch (NumberFormatException e) {
            Log.w(TAG, "Failed to parse model code", e);
            return null;
        }
    }

}
