/*
 * Converts TSAttribute objects to and from JSON for Gson. FACTORY hands out this adapter only for
 * TSAttribute. Writing emits six named fields in a fixed order. Reading first turns the whole JSON
 * value into plain maps, lists, strings, Longs, Doubles and booleans with readInternal. It then
 * copies fields out of that map, parsing numbers leniently and rebuilding nested entries when the
 * value is a STRUCT.
 */
package com.bridedex.core.utils

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.entity.TSAttribute
import org.json.JSONObject

class ITVGsonTypeAdapter private constructor(private val gson: Gson) : TypeAdapter<TSAttribute>() {
    companion object {
        val FACTORY: TypeAdapterFactory = object : TypeAdapterFactory {
            override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
                // The unchecked cast holds because this branch runs only when the requested raw
                // type is exactly TSAttribute; any other type, subclasses included, gets null so
                // Gson tries other factories.
                return if (type.rawType == TSAttribute::class.java) ITVGsonTypeAdapter(gson) as TypeAdapter<T> else null
            }
        }
    }

    /**
     * A null value writes an object whose six fields are all null, and a null writer writes
     * nothing.
     */
    override fun write(out: JsonWriter?, value: TSAttribute?) {
        out?.beginObject()
        out?.name("i")
        gson.getAdapter(Int::class.java).write(out, value?.i)
        out?.name("t")
        gson.getAdapter(Int::class.java).write(out, value?.t)
        out?.name("len")
        gson.getAdapter(Int::class.java).write(out, value?.len)
        out?.name("v")
        gson.getAdapter(Any::class.java).write(out, value?.v)
        out?.name("n")
        gson.getAdapter(String::class.java).write(out, value?.n)
        out?.name("operator")
        gson.getAdapter(Int::class.java).write(out, value?.operator ?: null)
        out?.endObject()
    }

    override fun read(`in`: JsonReader?): TSAttribute? {
        // A top-level value that is not a JSON object, such as an array, string or null, fails
        // this cast, so read returns null.
        val map = readInternal(`in`) as? Map<String, Any>
        map?.let { map ->
            val ts = TSAttribute.newTSAttribute()
            // Numeric fields fall back to -1 when missing or unparsable
            val i = when {
                // Quoted numbers are accepted, so "12" gives 12; going through Long and then
                // truncating turns "4294967297" into 1 rather than -1.
                map["i"] is String -> try {
                    map["i"].toString().toLong().toInt()
                } catch (e: java.lang.NumberFormatException) {
                    -1
                }
                // readInternal yields a Long for every integral number, so the cast holds; a
                // fractional value such as 3.5 is a Double and falls through to -1.
                map["i"] is Int || map["i"] is Long -> (map["i"] as Long).toInt()
                else -> -1
            }
            val t = when {
                map["t"] is String -> try {
                    map["t"].toString().toLong().toInt()
                } catch (e: java.lang.NumberFormatException) {
                    -1
                }
                map["t"] is Int || map["t"] is Long -> (map["t"] as Long).toInt()
                else -> -1
            }
            val len = when {
                map["len"] is String -> try {
                    map["len"].toString().toLong().toInt()
                } catch (e: java.lang.NumberFormatException) {
                    -1
                }
                map["len"] is Int || map["len"] is Long -> (map["len"] as Long).toInt()
                else -> -1
            }
            ts?.i = i
            ts?.t = t
            ts?.len = len
            map["v"]?.let { v ->
                when (t) {
                    DataTypeEnum.STRUCT.getValue() -> {
                        // readInternal builds objects with mutableMapOf, a LinkedHashMap, so JSON
                        // objects pass this HashMap check.
                        if (v is HashMap<*, *>) {
                            val hashMap = HashMap<Any, Any>()
                            (v as HashMap<Any,Any>).let {
                                for (entry in it) {
                                    val sub_ts = TSAttribute.newTSAttribute()
                                    // Each entry is written back to JSON and reparsed with
                                    // org.json so its fields can be read by name; only i, t and v
                                    // are copied, and optInt gives 0 for a missing i or t.
                                    val obj = JSONObject(gson.toJson(entry.value))
                                    sub_ts?.i = obj.optInt("i")
                                    sub_ts?.t = obj.optInt("t")
                                    sub_ts?.v = obj.opt("v")
                                    hashMap[entry.key] = sub_ts
                                }
                                ts?.v = hashMap
                            }
                        } else if (v is List<*>) {
                            // An array is kept as the raw list; any other value type leaves ts.v
                            // as newTSAttribute set it.
                            ts?.v = v
                        }
                    }

                    else -> {
                        ts?.v = v
                    }
                }

            }
            ts?.n = if (map["n"] is String) map["n"] as String else null
            var operator = -1
            try {
                when {
                    // A bad string is caught around the whole when, so operator stays at -1.
                    map["operator"] is String -> operator = map["operator"].toString().toLong().toInt()
                    map["operator"] is Int || map["operator"] is Long -> operator = (map["operator"] as Long).toInt()
                }
            } catch (e: java.lang.NumberFormatException) {
            }
            ts?.operator = operator
            return ts
        }
        return null
    }

    /**
     * Reads one JSON value recursively, with everything nested in it; a null reader gives null.
     */
    private fun readInternal(`in`: JsonReader?): Any? {
        var result: Any? = null
        `in`?.let {
            when (`in`.peek()) {
                JsonToken.BEGIN_ARRAY -> {
                    val list = ArrayList<Any?>()
                    `in`.beginArray()
                    while (`in`.hasNext()) {
                        list.add(readInternal(`in`))
                    }
                    `in`.endArray()
                    result = list
                }
                JsonToken.BEGIN_OBJECT -> {
                    val map: MutableMap<String, Any?> = mutableMapOf()
                    `in`.beginObject()
                    while (`in`.hasNext()) {
                        map.put(`in`.nextName(), readInternal(`in`))
                    }
                    `in`.endObject()
                    result = map
                }
                JsonToken.STRING -> {
                    result = `in`.nextString()
                }
                JsonToken.NUMBER -> {
                    val value = `in`.nextString()
                    // A number with a point or exponent becomes a Double, others a Long: "7" gives
                    // 7L, while "7.0" and "1e3" give Doubles.
                    if (value.contains(".") || value.contains("e") || value.contains("E")) {
                        result = value.toDouble()
                    } else {
                        result = value.toLong()
                    }
                }
                JsonToken.BOOLEAN -> {
                    result = `in`.nextBoolean()
                }
                JsonToken.NULL -> {
                    result = null
                    `in`.nextNull()
                }
                else -> throw IllegalStateException()
            }
        } ?: kotlin.run { result = null }

        return result
    }
}
