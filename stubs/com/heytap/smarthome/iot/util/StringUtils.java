// Stand-in for the smart-home IoT SDK's StringUtils: empty checks, number/boolean checks and parsing of
// property values, and the device name in a control deep link.
package com.heytap.smarthome.iot.util;

import android.net.Uri;

import java.util.Set;

public final class StringUtils {
    private static final String DEVICE_NAME_PARAMETER = "deviceName";

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.toString().trim().isEmpty() || "null".equalsIgnoreCase(text.toString().trim());
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }

    public static boolean checkBoolean(Object value) {
        if (value instanceof Boolean) {
            return true;
        }
        String text = text(value);
        return "true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text);
    }

    public static boolean checkInteger(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return true;
        }
        try {
            Integer.parseInt(text(value));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean checkLong(Object value) {
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return true;
        }
        try {
            Long.parseLong(text(value));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean checkDouble(Object value) {
        if (value instanceof Number) {
            return true;
        }
        try {
            Double.parseDouble(text(value));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean getBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = text(value);
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    public static int getInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(text(value));
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text(value));
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static long getLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(text(value));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static float getFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return Float.parseFloat(text(value));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static double getDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(text(value));
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * Sets the deviceName query parameter of the link to the given name, keeping every other parameter.
     */
    public static String replaceUriDeviceName(String uriText, String deviceName) {
        Uri uri = Uri.parse(uriText);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            if (!DEVICE_NAME_PARAMETER.equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        builder.appendQueryParameter(DEVICE_NAME_PARAMETER, deviceName);
        return builder.build().toString();
    }
}
