package com.solbedor.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parses a JSON array into a list of the given element type; text that is no such array gives an empty list.
 */
public class GsonParser {

    public static <T> ArrayList<T> parseJsonArray(String json, Class<T[]> arrayClass) {
        try {
            T[] items = new Gson().fromJson(json, arrayClass);
            return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }
}
