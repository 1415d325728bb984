/*
 * Turns a reflected interface method into a descriptor holding its config key and one parameter
 * handler per argument position. The builder reads the method and parameter annotations once and
 * resolves the key from a ConfigKey annotation or from the cloud config controller for the
 * declaring class. It then reconciles the config type recorded in the controller's trace and
 * checks that each parameter has exactly one recognized annotation. Validation failures go through
 * ParameterErrors with the method and parameter index. build resolves the key before the
 * parameters because the key step supplies the nonull flag that the parameter step checks.
 */
package app.core

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class CloudConfigMethod(
    val key: String,
    val method: Method,
    val handlers: Array<ParameterHandler<*>?>?
) {

    companion object {
        fun create(ccfit: CloudConfigCtrl, method: Method): CloudConfigMethod {
            return ConfigMethodBuilder(ccfit, method).build()
        }
    }

    class ConfigMethodBuilder(
        private val configCtrl: CloudConfigCtrl,
        private val method: Method
    ) {
        private val methodAnnotations: Array<Annotation> = method.annotations
        private val parameterAnnotations: Array<Array<Annotation>> = method.parameterAnnotations
        /**
         * If the generic types cannot be read, the array is empty and parseParameters leaves every
         * handler null.
         */
        private val parameterTypes: Array<Type> = try {
            method.genericParameterTypes
        } catch (e: Exception) {
            emptyArray()
        }

        /**
         * Stays null until parseParameters runs; afterwards it has one slot per parameter, indexed
         * by position.
         */
        private var handlers: Array<ParameterHandler<*>?>? = null

        fun build(): CloudConfigMethod {
            val keyInfo = parseConfigKey()
            parseParameters(keyInfo.second)
            return CloudConfigMethod(keyInfo.first, method, handlers)
        }

        /**
         * Accepts a parameter such as Map<String, String>; a raw Map, a non-Map type or Map<Int,
         * String> is rejected. getSupertype resolves the Map view of the declared type, so a Map
         * subtype is checked by its Map key type.
         */
        fun parseQueryMap(i: Int, type: Type) {
            checkParameterType(i, type)
            val rawType = ParameterErrors.getRawType(type)
            if (!Map::class.java.isAssignableFrom(rawType)) {
                throw ParameterErrors.parameterError(
                    method, i,
                    "@QueryMap or @QueryLike parameter type must be Map."
                )
            }
            val mapType = GenericTypes.getSupertype(type, rawType, Map::class.java)
            if (mapType !is ParameterizedType) {
                throw ParameterErrors.parameterError(
                    method, i,
                    "Map must include generic types (e.g., Map<String, String>)"
                )
            }
            val keyType = ParameterErrors.getParameterUpperBound(0, mapType)
            if (String::class.java != keyType) {
                throw ParameterErrors.parameterError(
                    method, i,
                    "@QueryMap or @QueryLike keys must be of type String: $keyType"
                )
            }
        }

        private fun parseConfigKey(): Pair<String, Boolean> {
            var key = ""
            var nonull = false
            // -1 means no ConfigKey annotation was found; an annotation sets it to 0.
            var fromAnnotation = -1

            for (annotation in methodAnnotations) {
                if (annotation is ConfigKey) {
                    if (!key.isNullOrBlank()) {
                        ParameterErrors.methodError(method, "unsupport duplicate Key annotation")
                    }
                    key = annotation.configId
                    nonull = annotation.nonull
                    fromAnnotation = 0
                }
            }

            // Without an annotation, the key is the first value returned for the declaring class.
            if (key.isNullOrBlank()) {
                key = configCtrl.D(method.declaringClass).first
            }

            if (key.isNullOrBlank()) {
                throw IllegalArgumentException("Key method annotation is required.")
            }

            val configTrace = configCtrl.U(key)
            // For an unannotated method, the type comes from the second value returned for the
            // declaring class.
            if (fromAnnotation == -1) {
                fromAnnotation = configCtrl.D(method.declaringClass).second
            }

            // A trace type of 0 is filled from fromAnnotation when that is positive, and is
            // otherwise set to 1 with a logged warning; a nonzero trace type that differs is only
            // logged and kept. For an annotated method fromAnnotation is 0, so an unset trace type
            // becomes 1.
            if (configTrace.configType == 0) {
                if (fromAnnotation > 0) {
                    configTrace.configType = fromAnnotation
                } else {
                    configTrace.configType = 1
                    configCtrl.B().d(
                        "MethodParams",
                        "ConfigType类型未设置!....请检查Type类型参数设置! "
                    )
                }
            } else if (configTrace.configType != fromAnnotation) {
                configCtrl.B().d(
                    "MethodParams",
                    "@Config注解设置Type与Trace中的type类型不一致.ConfigTrace configType：" +
                            configTrace.configType + "  Config configType：" + fromAnnotation
                )
            }

            return Pair(key, nonull)
        }

        private fun parseParameter(i: Int, type: Type, annotations: Array<Annotation>?): ParameterHandler<*> {
            var result: ParameterHandler<*>? = null
            if (annotations != null) {
                for (annotation in annotations) {
                    val annotationAction = parseParameterAnnotation(i, type, annotations, annotation)
                    // Annotations that yield no handler come back as null and are ignored, so only
                    // recognized ones count toward the one-per-parameter limit.
                    if (annotationAction == null) {
                        continue
                    }
                    if (result != null) {
                        throw ParameterErrors.parameterError(
                            method, i, "Multiple annotations found, only one allowed."
                        )
                    }
                    result = annotationAction
                }
            }
            if (result == null) {
                throw ParameterErrors.parameterError(method, i, "No annotation found.")
            }
            return result
        }

        private fun parseParameterAnnotation(
            i: Int,
            type: Type,
            annotations: Array<Annotation>?,
            annotation: Annotation
        ): ParameterHandler<*>? {
            return when (annotation) {
                is Default -> {
                    checkParameterType(i, type)
                    ParameterHandler.DefaultParameterHandler(method, i)
                }
                is FieldAnnotation -> {
                    checkParameterType(i, type)
                    ParameterHandler.FieldParameterHandler(method, i, annotation.fieldName)
                }
                is QueryMap -> {
                    parseQueryMap(i, type)
                    ParameterHandler.QueryMapParameterHandler(method, i)
                }
                is QueryLike -> {
                    parseQueryMap(i, type)
                    ParameterHandler.QueryParameterHandler(method, i)
                }
                else -> {
                    // Any other annotation is handed to the controller, and its result, possibly
                    // null, is used as is.
                    configCtrl.N(method, i, type, annotations, annotation)
                }
            }
        }

        private fun parseParameters(nonull: Boolean) {
            val count = parameterAnnotations.size
            handlers = arrayOfNulls<ParameterHandler<*>>(count)

            var defaultParameterHandler: ParameterHandler<*>? = null
            for (i in 0 until count) {
                val handleArray = handlers ?: continue
                // Skipping here avoids indexing into the empty array left by a failed type lookup.
                if (parameterTypes.isEmpty()) {
                    continue
                }
                val parameterHandler = parseParameter(i, parameterTypes[i], parameterAnnotations[i])
                handleArray[i] = parameterHandler
                if (parameterHandler is ParameterHandler.DefaultParameterHandler) {
                    if (defaultParameterHandler != null) {
                        ParameterErrors.methodError(
                            method, "unspport duplicate default annotation"
                        )
                    }
                    defaultParameterHandler = parameterHandler
                }
            }

            // A method whose ConfigKey sets nonull must have a Default-annotated parameter;
            // otherwise this is reported through methodError.
            if (nonull && defaultParameterHandler == null) {
                ParameterErrors.methodError(
                    method, "you must annotate at least one param with @Default if you want a default value"
                )
            }
        }

        /**
         * As its message states, types containing a type variable or wildcard, such as List<T> or
         * Map<String, ?>, are rejected.
         */
        private fun checkParameterType(i: Int, type: Type) {
            if (ParameterErrors.hasUnresolvableType(type)) {
                throw ParameterErrors.parameterError(
                    method, i,
                    "Parameter type must not include a type variable or wildcard: %s", type
                )
            }
        }
    }
}
