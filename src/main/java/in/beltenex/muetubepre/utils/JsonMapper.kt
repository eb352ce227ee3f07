package `in`.beltenex.muetubepre.utils

import `in`.beltenex.muetubepre.config.AppConfig

/** JSON to and from objects, through the app's one Gson instance. */
object JsonMapper {

    /** Reads [json] into a new object of [prototype]'s class; [prototype] itself is left as is. */
    fun <T : Any> fromJson(json: String?, prototype: T): T =
        AppConfig.gson.fromJson(json, prototype.javaClass)

    /** The JSON text of [value], written as [type] when given. */
    fun toJson(value: Any?, type: Class<*>? = null): String =
        if (type == null) AppConfig.gson.toJson(value) else AppConfig.gson.toJson(value, type)
}
