/*
 * Wraps org.json calls so that a null container, a failing put or unparsable text gives null, 0 or
 * no change instead of an exception. It also adds small tools for server values: unquoting setting
 * strings, reading the first of a list, building batch bodies, deep copies by reparsing, sorting
 * by a key and removing by id.
 */
package qa.ooredoo.ooredootv.helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * JSON helpers that never throw: missing values read as null (or 0), bad input parses to null.
 */
public final class JSONHelper {

    private JSONHelper() {
    }

    /**
     * A null object is ignored; a JSONException from put is printed and not thrown.
     */
    public static void put(JSONObject object, String key, Object value) {
        if (object == null) {
            return;
        }
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void put(JSONArray array, Object value) {
        if (array != null) {
            array.put(value);
        }
    }

    /**
     * Errors from JSONArray.put at an index are printed, not thrown.
     */
    public static void put(JSONArray array, Object value, int index) {
        if (array == null) {
            return;
        }
        try {
            array.put(index, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject parse(String str) {
        // Null or empty text returns null without calling the parser, the same as malformed text.
        if (str == null || str.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray parseArray(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        try {
            return new JSONArray(str);
        } catch (JSONException e) {
            return null;
        }
    }

    // A setting value from the server: a JSON string literal is unquoted, anything else is kept as is
    public static String parseString(String str) {
        // Only text wrapped in double quotes is decoded, with its escapes resolved: a quoted eng
        // becomes eng, while a bare eng or 5 comes back unchanged.
        if (str != null && str.length() >= 2 && str.startsWith("\"") && str.endsWith("\"")) {
            try {
                return (String) new JSONTokener(str).nextValue();
            } catch (JSONException e) {
                return str;
            }
        }
        return str;
    }

    // Settings are sent as plain strings (value.toString()) and parseString keeps plain strings as they are
    public static String stringify(String str) {
        return str;
    }

    // First string of an array such as [ara,eng] (quotes may already be stripped), else the value itself
    public static String parseFirstString(String str) {
        if (str == null) {
            return null;
        }
        try {
            // JSONTokener accepts unquoted words, so [ara,eng] gives ara and a bare eng gives eng.
            // [] or 123 are neither a non-empty array nor a string and fall through to return the
            // text unchanged.
            Object value = new JSONTokener(str).nextValue();
            if (value instanceof JSONArray && ((JSONArray) value).length() > 0) {
                return ((JSONArray) value).optString(0);
            }
            if (value instanceof String) {
                return (String) value;
            }
        } catch (JSONException e) {
            // not JSON: the value is used as it is
        }
        return str;
    }

    public static String getString(JSONObject object, String key) {
        // isNull is true both for a missing key and for JSON null, so both give null rather than
        // the text null.
        if (object == null || object.isNull(key)) {
            return null;
        }
        return object.optString(key);
    }

    public static int getInt(JSONObject object, String key) {
        // optInt gives 0 for a missing or non-numeric value, the same as for a null object.
        return object == null ? 0 : object.optInt(key);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static boolean isInteger(String str) {
        try {
            // A null string, a decimal, or a value past the int range such as 2147483648 throws
            // NumberFormatException and gives false.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Body of an /ExecuteBatch request
    public static String batchToString(JSONArray requestList) {
        JSONObject object = new JSONObject();
        // The body has the form {"requestList":[...]}.
        put(object, "requestList", requestList);
        return object.toString();
    }

    public static JSONObject clone(JSONObject object) {
        // Deep copy by serializing and reparsing, so no nested object is shared with the original.
        return object == null ? null : parse(object.toString());
    }

    public static JSONArray cloneArray(JSONArray array) {
        return array == null ? null : parseArray(array.toString());
    }

    /**
     * Keys are compared as strings, so 10 sorts before 9. Collections.sort is stable, so equal
     * keys keep their order. The result is a new array.
     */
    public static JSONArray sortJSONArray(JSONArray array, final String key) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString(key).compareTo(b.optString(key));
            }
        });
        return new JSONArray(list);
    }

    /**
     * Every object whose id matches is left out; other objects and non-object entries are copied,
     * and the input array is not changed.
     */
    public static JSONArray removeObjectWithId(JSONArray array, String id) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null || !object.optString("id").equals(id)) {
                result.put(array.opt(i));
            }
        }
        return result;
    }
}
