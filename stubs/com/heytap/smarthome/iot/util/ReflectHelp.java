// Stand-in for the smart-home IoT SDK's ReflectHelp: loads a class by name and calls a static method by
// reflection; each answers null when the class or method is absent or the call fails.
package com.heytap.smarthome.iot.util;

public final class ReflectHelp {
    private ReflectHelp() {
    }

    public static Class<?> getClassFromName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Object invokeStatic(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object[] args) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
