/*
 * Defines a single conversion step from a source value to a target value that may throw
 * IOException. Two factory classes hand out converters. Factory is keyed by a response type and
 * method annotations and yields converters from CoreEntity. ConverterFactory is keyed by an input
 * and output type pair. Both factories receive the CloudConfigCtrl they serve.
 */
package com.heytap.nearx.cloudconfig.api;

import kotlin.jvm.internal.Intrinsics;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.heytap.nearx.cloudconfig.bean.CoreEntity;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface EntityConverter<F, T> {

    /**
     * 转换器
     */
    T convert(F value) throws IOException;

    /**
     * 转换器创建工厂
     *
     */
    public class Factory {

        /**
         * 根据响应值的类型创建出对应的转换器
         *
         * @param type        响应值数据类型
         * @param annotations 接口方法的注解
         * @param retrofit    CloudConfigCtrl
         */
        public <T> EntityConverter<CoreEntity, T> entityConverter(
                Type type,
                Annotation[] annotations,
                CloudConfigCtrl retrofit) {
            // A null type, annotation array or controller throws here before the null result is
            // reached. Callers of this base factory get no converter.
            Intrinsics.checkNotNullParameter(type, "type");
            Intrinsics.checkNotNullParameter(annotations, "annotations");
            Intrinsics.checkNotNullParameter(retrofit, "retrofit");
            return null;
        }
    }

    /**
     * 转换器
     *
     */
    public class ConverterFactory {
        /**
         * 根据原始数据类型和目标数据类型创建出对应的转换器
         *
         * @param inType  原始数据类型
         * @param outType 目标数据类型
         * @param retrofit CloudConfigCtrl
         */
        public <In, Out> EntityConverter<In, Out> createConverter(
                CloudConfigCtrl retrofit,
                Type inType,
                Type outType) {

            // The controller comes first here, but last in entityConverter, so callers must watch
            // the argument order.
            Intrinsics.checkNotNullParameter(retrofit, "retrofit");
            Intrinsics.checkNotNullParameter(inType, "inType");
            Intrinsics.checkNotNullParameter(outType, "outType");
            return null;
        }
    }
}
