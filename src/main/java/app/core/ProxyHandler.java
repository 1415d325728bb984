/*
 * Forwards every call on a dynamic proxy to the wrapped target by reflection. When the target
 * method itself throws, the failure is logged and a zero-like default for the return type is
 * returned instead of the exception.
 */
package app.core;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxyHandler implements InvocationHandler {
    public final Object target;

    public ProxyHandler(Object target) {
        this.target = target;
    }

    /**
     * Returns false or a zero of the matching primitive for primitive return types, and null for
     * reference types and void. A proxied primitive-returning method therefore never gets null
     * back, which the proxy could not unbox.
     */
    public static Object defaultValue(Class returnType) {
        if (returnType == boolean.class) {
            return false;
        } else if (returnType == byte.class) {
            return (byte) 0;
        } else if (returnType == short.class) {
            return (short) 0;
        } else if (returnType == char.class) {
            return (char) 0;
        } else if (returnType == int.class) {
            return 0;
        } else if (returnType == long.class) {
            return 0L;
        } else if (returnType == float.class) {
            return 0F;
        } else if (returnType == double.class) {
            return 0D;
        }
        return null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException {
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Log.e("ProxyHandler", String.format("invoke \"%s\" of %s fail.",
                    method.toGenericString(), target.getClass()));
            result = defaultValue(method.getReturnType());
        }
        return result;
    }
}
