// Stand-in for the OCR service. Rule: every recognised line "Name: Value" (split at its first colon, name not
// blank) gives a field, and so does a line with lower-case letters (the name) followed in the same frame by one
// without them (the value: documents print values in capitals); Key is the name in capitals with other characters
// as "_"; a field read in several frames takes the value read most often (the first one on a tie); PreviousValue
// repeats Value; other lines are ignored.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Ocr {
    /** The ocrdata JSON the app posts, turned into an OcrListModel JSON object. */
    static JsonObject read(String ocrdata) {
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
        JsonObject root = JsonParser.parseString(ocrdata).getAsJsonObject();
        for (JsonObject page : objects(root, "pages"))
            for (JsonObject frame : objects(page, "frames")) {
                String label = null;
                for (JsonObject block : objects(frame, "blocks"))
                    for (JsonObject line : objects(block, "lines")) {
                        String text = line.has("text") ? line.get("text").getAsString().trim() : "";
                        int colon = text.indexOf(':');
                        String name = null, value = null;
                        if (colon > 0) {
                            name = text.substring(0, colon).trim();
                            value = text.substring(colon + 1).trim();
                        } else if (!text.equals(text.toUpperCase(Locale.ROOT))) {
                            label = text;
                        } else if (label != null && !text.isEmpty()) {
                            name = label;
                            value = text;
                        }
                        if (name == null) continue;
                        label = null;
                        String key = name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", "_").replaceAll("^_|_$", "");
                        names.putIfAbsent(key, name);
                        counts.computeIfAbsent(key, k -> new LinkedHashMap<>()).merge(value, 1, Integer::sum);
                    }
            }
        JsonArray results = new JsonArray();
        for (String key : names.keySet()) {
            String best = null;
            int most = 0;
            for (Map.Entry<String, Integer> e : counts.get(key).entrySet())
                if (e.getValue() > most) {
                    best = e.getKey();
                    most = e.getValue();
                }
            JsonObject item = new JsonObject();
            item.addProperty("Key", key);
            item.addProperty("Name", names.get(key));
            item.addProperty("Value", best);
            item.addProperty("PreviousValue", best);
            results.add(item);
        }
        JsonObject list = new JsonObject();
        list.addProperty("guid", UUID.randomUUID().toString());
        list.add("results", results);
        return list;
    }

    private static List<JsonObject> objects(JsonObject parent, String name) {
        List<JsonObject> list = new ArrayList<>();
        if (parent.get(name) instanceof JsonArray)
            for (JsonElement e : parent.getAsJsonArray(name)) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    private Ocr() { }
}
