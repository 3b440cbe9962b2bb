/*
 * Converts TSAttribute to and from JSON with Gson by hand. FACTORY offers this adapter only for
 * the TSAttribute class itself and returns null for every other type, so Gson uses its other
 * adapters there. write emits the fields i, t, len, v and n in that order. read first parses the
 * incoming JSON value into plain lists, maps, strings, numbers and booleans, then copies the
 * fields from the resulting map into a fresh TSAttribute.
 */
package com.velrivik.tsmartlightlib

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.bridedex.core.entity.TSAttribute
import java.io.IOException

class GsonTypeAdapter private constructor(private val gson: Gson) : TypeAdapter<TSAttribute?>() {

    companion object {
        val FACTORY: TypeAdapterFactory = object : TypeAdapterFactory {
            override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
                // The rawType equality test means subclasses of TSAttribute are not matched.
                if (type.rawType == TSAttribute::class.java) {
                    return GsonTypeAdapter(gson) as TypeAdapter<T>
                }
                return null
            }
        }
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: TSAttribute?) {
        // A null value still produces an object, with each field passed to its delegate adapter as
        // null.
        out?.run {
            beginObject()
        }
        out?.run {
            name("i")
        }
        gson.getAdapter(Int::class.java).run {
            this.write(
                out,
                value?.i
            )
        }
        out?.run {
            name("t")
        }
        gson.getAdapter(Int::class.java).run {
            this.write(
                out,
                value?.t
            )
        }
        out?.run {
            name("len")
        }
        gson.getAdapter(Int::class.java).run {
            this.write(
                out,
                value?.len
            )
        }
        out?.run {
            name("v")
        }
        // v goes through the Any adapter, so its JSON shape depends on the runtime type of the
        // stored value.
        gson.getAdapter(Any::class.java).run {
            this.write(
                out,
                value?.v
            )
        }
        out?.run {
            name("n")
        }
        gson.getAdapter(String::class.java).run {
            this.write(
                out,
                value?.n
            )
        }
        out?.run {
            endObject()
        }
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): TSAttribute? {
        var attribute: TSAttribute? = null
        // The whole value is read first, and anything other than an object, such as an array or a
        // bare number, makes read return null.
        val obj: Any? = reader?.run {
            readInternal()
        }
        (obj as? MutableMap<String, Any>)?.run {
            attribute = TSAttribute.newTSAttribute()

            // Each of i, t and len defaults to -1 when it is missing, of another type, or a string
            // that is not a whole number. For example, "12" gives 12, while "12.0" throws inside
            // toLong and leaves -1.
            var i: Int = -1
            when (this["i"]) {
                is String -> {
                    try {
                        i = this["i"]?.toString()?.toLong()?.toInt() ?: -1
                    } catch (ignore: NumberFormatException) {
                    }
                }
                is Int, is Long -> {
                    // readInternal returns Long for integral JSON numbers, and toInt narrows that
                    // Long by dropping its high bits.
                    i = (this["i"] as Long).toInt()
                }
            }
            var t = -1
            when (this["t"]) {
                is String -> try {
                    t = this["t"]?.toString()?.toLong()?.toInt() ?: -1
                } catch (ignore: NumberFormatException) {
                }
                is Int, is Long -> t = (this["t"] as Long).toInt()
            }
            var len = -1
            when (this["len"]) {
                is String -> try {
                    len = this["len"]?.toString()?.toLong()?.toInt() ?: -1
                } catch (ignore: NumberFormatException) {
                }
                is Int, is Long -> len = (this["len"] as Long).toInt()
            }

            attribute?.i = i
            attribute?.t = t
            attribute?.len = len
            // v is copied as parsed, so an object stays a map and a fractional number stays a
            // Double. n keeps a string value and becomes null otherwise.
            attribute?.v = this["v"]
            attribute?.n = this["n"] as? String
        }

        return attribute
    }

    @Throws(IOException::class)
    private fun JsonReader.readInternal(): Any? {
        // Recurses into arrays and objects to build MutableList and MutableMap trees. Any other
        // token, such as END_DOCUMENT, throws IllegalStateException.
        return when (peek()) {
            JsonToken.BEGIN_ARRAY -> {
                mutableListOf<Any?>().apply {
                    beginArray()
                    while (hasNext()) {
                        add(readInternal())
                    }
                    endArray()
                }
            }
            JsonToken.BEGIN_OBJECT -> {
                mutableMapOf<String, Any?>().apply {
                    beginObject()
                    while (hasNext()) {
                        val name = nextName()
                        this[name] = readInternal()
                    }
                    endObject()
                }
            }
            JsonToken.STRING -> nextString()
            JsonToken.NUMBER -> {
                // Numbers are read as text so integers keep full Long precision. For example, "3"
                // becomes Long 3, while "3.0" and "1e2" become Double values 3.0 and 100.0.
                val num = nextString()
                num.run {
                    if (this.contains(".") || this.contains("e") || this.contains("E")) {
                        this.toDouble()
                    } else {
                        this.toLong()
                    }
                }
            }
            JsonToken.BOOLEAN -> nextBoolean()
            JsonToken.NULL -> {
                nextNull()
                null
            }
            else -> throw IllegalStateException()
        }
    }

}
