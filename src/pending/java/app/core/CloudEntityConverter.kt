/*
 * Converts cloud-config CoreEntity records into values of a requested Java type and rewrites query
 * maps into data-column keys. The companion's entity factory builds a CloudEntityConverter only
 * when the input type is CoreEntity, using the output type as the target, and defers to the
 * Factory default otherwise. For a scalar target, convert parses data1; for any other class,
 * createObjFromDataIndex instantiates it reflectively and fills each Index-annotated field from
 * the matching dataN column through parseValue. convertQueryMap goes the other way, turning
 * field-name query keys into "data<index>" keys. Reflection failures on both paths are logged and
 * rethrown as IllegalArgumentException.
 */
package app.core

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import java.lang.annotation.Annotation
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

class CloudEntityConverter(
    private val type: Type,
    private val annotations: Array<Annotation>,
    private val retrofit: CloudConfigCtrl
) : EntityConverter, QueryConverter2 {
    companion object {
        private val defaultFactory: EntityConverter.DefaultFactory =
            object : EntityConverter.DefaultFactory {}

        private val entityFactory: EntityConverter.Factory =
            object : EntityConverter.Factory {
                override fun createConverter(
                    retrofit: CloudConfigCtrl,
                    inType: Type,
                    outType: Type
                ): EntityConverter? {
                    // Any input type other than CoreEntity gets whatever the Factory's default
                    // createConverter returns.
                    return if (inType == CoreEntity::class.java) {
                        CloudEntityConverter(
                            type = outType,
                            annotations = emptyArray(),
                            retrofit = retrofit
                        )
                    } else super.createConverter(retrofit, inType, outType)
                }
            }

        fun getEntityFactory(): EntityConverter.Factory = entityFactory

        fun getDefaultFactory(): EntityConverter.DefaultFactory = defaultFactory
    }

    override fun convert(value: Any?): Any? {
        // A null or non-CoreEntity value fails this cast and throws.
        return convert(value as CoreEntity)
    }

    override fun convertQuery(value: Any?): Map<String, Any> {
        return convertQueryMap(value as Map<String, Any>)
    }

    fun convert(value: CoreEntity): Any? {
        // Int::class.java and the other numeric and Boolean literals are primitive classes, so a
        // boxed target such as java.lang.Integer falls to the reflective branch; for an Int
        // target, data1 "42" gives 42 and "4x" gives null.
        return when {
            type === String::class.java -> value.data1
            type === Short::class.java -> value.data1.toShortOrNull()
            type === Int::class.java -> value.data1.toIntOrNull()
            type === Long::class.java -> value.data1.toLongOrNull()
            type === Float::class.java -> value.data1.toFloatOrNull()
            type === Double::class.java -> value.data1.toDoubleOrNull()
            type === Boolean::class.java -> value.data1.toBoolean()
            else -> {
                createObjFromDataIndex(value)
            }
        }
    }

    // Maps the target class's field names to their "data<index>" query keys
    fun convertQueryMap(value: Map<String, Any> ): Map<String, Any> {
        try {
            // The cast throws for a non-Class Type such as a parameterized type, which lands in
            // the catch; every non-primitive class passes the Object check.
            return if (Any::class.java.isAssignableFrom(type as Class<*>) && type != String::class.java) {
                val cdata = ConcurrentHashMap<String, String>()
                type
                    .declaredFields
                    .filter { value.containsKey(it.name) }
                    .forEach { field ->
                        field.getAnnotation(Index::class.java)?.let {
                            // For example, a field name with Index 2 and the query {"name": "x",
                            // "other": 5} give {"data2": "x"}; keys without a matching annotated
                            // field are dropped, and a null value becomes the string "null".
                            cdata["data${it.index}"] = value[field.name].toString()
                        }
                    }
                cdata
            } else {
                // Strings and primitive targets keep the query map unchanged.
                value
            }
        } catch (e: Exception) {
            Logger2.error("EntityConverterImpl", e.message ?: "convertQueryError", e)
            throw IllegalArgumentException(e)
        }
    }

    // Converts a raw string to the given field type; unsupported types yield null
    fun parseValue(value: String?, fieldType: Type):Any?{
        return when {
            fieldType === String::class.java -> value
            fieldType === Short::class.java -> value?.toShortOrNull()
            fieldType === Int::class.java -> value?.toIntOrNull()
            fieldType === Long::class.java -> value?.toLongOrNull()
            fieldType === Float::class.java -> value?.toFloatOrNull()
            fieldType === Double::class.java -> value?.toDoubleOrNull()
            // A null value gives false rather than null, and anything other than "true" in any
            // letter case also gives false.
            fieldType === Boolean::class.java -> value.toBoolean()
            else -> null
        }
    }

    fun createObjFromDataIndex(value: CoreEntity): Any? {
        try {
            val type = type as Class<*>
            // Requires an accessible no-argument constructor; otherwise the exception is wrapped
            // below.
            val newObj = type.newInstance()
            newObj?.let {
                type.declaredFields.forEach { field ->
                    val fieldIndex = field.getAnnotation(Index::class.java)
                    fieldIndex?.run {
                        // Indexes 1 to 19 select data1 to data19; any other index, or a value that
                        // fails to parse, gives null, and the field keeps the value its
                        // constructor set.
                        when (index) {
                            1 -> parseValue(  value.data1  , field.type )
                            2 -> parseValue(  value.data2 , field.type )
                            3 -> parseValue(  value.data3 , field.type )
                            4 -> parseValue(  value.data4 , field.type )
                            5 -> parseValue(  value.data5 , field.type )
                            6 -> parseValue(  value.data6 , field.type )
                            7 -> parseValue(  value.data7 , field.type )
                            8 -> parseValue(  value.data8 , field.type )
                            9 -> parseValue(  value.data9 , field.type )
                            10 -> parseValue(  value.data10 , field.type )
                            11 -> parseValue(  value.data11 , field.type )
                            12 -> parseValue(  value.data12 , field.type )
                            13 -> parseValue(  value.data13 , field.type )
                            14 -> parseValue(  value.data14 , field.type )
                            15 -> parseValue(  value.data15 , field.type )
                            16 -> parseValue(  value.data16 , field.type )
                            17 -> parseValue(  value.data17 , field.type )
                            18 -> parseValue(  value.data18 , field.type )
                            19 -> parseValue(  value.data19 , field.type )
                            else -> null
                        }?.let { itObj ->
                            field.isAccessible = true
                            field.set(it, itObj)
                        }
                    }
                }
            }
            return newObj
        } catch (e: java.lang.Exception) {
            Logger2.error("EntityConverterImpl", e.message ?: "convertToObjError", e)
            throw IllegalArgumentException(e)
        }
    }
}
