/*
 * Builds a Gson instance with a custom deserializer registered for the given type. The
 * deserializer turns a JSON array of objects into a list of insertion-ordered maps. Primitive
 * values become strings, JSON null becomes null, and nested arrays or objects stay as Gson
 * elements.
 */
package com.zenronix.datakbase.ds.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson适配：List<Map<String,Object>> 中的基本类型值一律读为 String（数字不转为 Double），嵌套的数组、对象保留为 JsonArray、JsonObject
 */
public class GsonAdapter {

    public static Gson createListMapGson(Type type) {
        JsonDeserializer<List<Map<String, Object>>> deserializer = (json, typeOfT, context) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            // getAsJsonArray and getAsJsonObject throw IllegalStateException when the input is not
            // an array of objects.
            for (JsonElement item : json.getAsJsonArray()) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : item.getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();
                    // Example: {"a":1.0,"b":null,"c":[1]} yields a="1.0" rather than a Double,
                    // b=null, and c kept as a JsonArray.
                    map.put(entry.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value);
                }
                list.add(map);
            }
            return list;
        };
        return new GsonBuilder().registerTypeAdapter(type, deserializer).create();
    }
}
