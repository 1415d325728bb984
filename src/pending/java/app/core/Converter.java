/*
 * Converts one value into another and may throw IOException. Factory subclasses supply converters
 * for a Type and its annotations, and the static helpers delegate to TypeUtils.
 */
package app.core;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

public interface Converter {

    Object convert(Object value) throws IOException;

    abstract class Factory {

        public static Class<?> getRawType(Type type) {
            return TypeUtils.getRawType(type);
        }

        public static Type getParameterUpperBound(int i, ParameterizedType parameterizedType) {
            return TypeUtils.getParameterUpperBound(i, parameterizedType);
        }

        public abstract Converter responseBodyConverter(Type type, Annotation[] annotationArr, RestClient retrofit);

        /**
         * Returns null unless overridden, and stringConverter below does the same, so by default a
         * factory supplies only response converters.
         */
        public Converter requestBodyConverter(Type type, Annotation[] annotationArr, Annotation[] annotationArr2, RestClient retrofit) {
            return null;
        }

        @Nullable
        public Converter stringConverter(Type type, Annotation[] annotationArr, RestClient retrofit) {
            return null;
        }
    }
}
