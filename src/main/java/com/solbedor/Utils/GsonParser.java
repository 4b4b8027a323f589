package com.solbedor.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parses a JSON array into a list of the given element type.
 */
public class GsonParser {

    public static <T> ArrayList<T> parseJsonArray(String json, Class<T[]> arrayClass) {
        T[] items = new Gson().fromJson(json, arrayClass);
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }
}
