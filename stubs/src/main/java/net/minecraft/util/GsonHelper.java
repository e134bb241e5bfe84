// Stand-in for Minecraft's GsonHelper (not the real game): typed reads of JSON object members.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    public static String m_13906_(JsonObject json, String key) {
        if (json.has(key)) {
            return convertToString(json.get(key), key);
        }
        throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
    }

    public static String m_13851_(JsonObject json, String key, String fallback) {
        return json.has(key) ? convertToString(json.get(key), key) : fallback;
    }

    public static int m_13824_(JsonObject json, String key, int fallback) {
        return json.has(key) ? convertToInt(json.get(key), key) : fallback;
    }

    private static String convertToString(JsonElement json, String key) {
        if (json.isJsonPrimitive()) {
            return json.getAsString();
        }
        throw new JsonSyntaxException("Expected " + key + " to be a string, was " + getType(json));
    }

    private static int convertToInt(JsonElement json, String key) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return json.getAsInt();
        }
        throw new JsonSyntaxException("Expected " + key + " to be a Int, was " + getType(json));
    }

    /**
     * Names only the kind of value, whereas the game's version also quotes a shortened form of the
     * value itself.
     */
    private static String getType(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return "null";
        }
        if (json.isJsonArray()) {
            return "an array";
        }
        if (json.isJsonObject()) {
            return "an object";
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return "a number";
        }
        if (primitive.isBoolean()) {
            return "a boolean";
        }
        return "a string";
    }
}
