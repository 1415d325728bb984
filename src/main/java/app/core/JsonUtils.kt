/*
 * Wraps Gson for parsing and writing JSON. Each function returns null for null or blank input, and
 * on any exception it logs the message under the tag JsonUtils and returns null instead of
 * throwing. The JsonUtils object forwards to these top-level functions so Java callers can use
 * them as static methods.
 */
package app.core

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.ToNumberPolicy
import app.core.Logger2.Companion.logger

/**
 * 无集合类的对象解析方法
 *
 * @receiver json字符串
 * @param clazz 类名
 * @return 解析后的对象
 */
fun String.fromJson(clazz: Class<*>): Any? {
    if (isBlank()) {
        return null
    }
    return runCatching {
        // Numbers parsed into untyped targets such as Any or Map values become Long when integral
        // and Double otherwise, so 3 stays Long 3 instead of Double 3.0.
        val e = GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
            .fromJson(this@fromJson, clazz)
        e
    }.onFailure {
        logger.error(
            "JsonUtils",
            "parse object ${clazz.simpleName} error! ${it.message}"
        )
    }.getOrNull()
}

/**
 * 对象转json字符串
 */
fun toJson(obj: Any?): String? {
    if (obj == null) {
        return null
    }
    return runCatching {
        // Writing uses a plain Gson, without the number policy used when parsing.
        Gson().toJson(obj)
    }.onFailure {
        logger.error(
            "JsonUtils",
            "to json error! ${it.message}"
        )
    }.getOrNull()
}

/**
 * 对象转json字符串, called on the object.
 */
fun Any?.toJson2(): String? = toJson(this)

/**
 * 通过json字符串生成JsonObject
 */
fun parseJsonObject(json: String?): JsonObject? {
    if (json == null || json.isBlank()) {
        return null
    }
    return runCatching {
        // A valid JSON array or primitive fails this cast, so it is logged and gives null just
        // like malformed text.
        JsonParser.parseString(json) as JsonObject
    }.onFailure {
        logger.error(
            "JsonUtils",
            "to json object error! ${it.message}"
        )
    }.getOrNull()
}

/**
 * The functions above as the callers name them: JsonUtils.fromJson(json, Type::class.java) and so on.
 */
object JsonUtils {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> fromJson(json: String?, clazz: Class<T>): T? = json?.fromJson(clazz) as T?

    @JvmStatic
    fun fromJson2(json: String?, clazz: Class<*>): Any? = json?.fromJson(clazz)

    @JvmStatic
    fun toJson(obj: Any?): String? = app.core.toJson(obj)

    @JvmStatic
    fun toJson2(obj: Any?): String? = app.core.toJson(obj)

    @JvmStatic
    fun toJsonString(obj: Any?): String? = app.core.toJson(obj)

    @JvmStatic
    fun parseJsonObject(json: String?): JsonObject? = app.core.parseJsonObject(json)
}
