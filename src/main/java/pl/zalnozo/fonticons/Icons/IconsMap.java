/*
 * Resolves icon names to glyph characters using two name-to-character tables read from raw text
 * resources, one for filled and one for not-filled icons. Each table is parsed on first use and
 * kept in a static field, so later lookups reuse it; initializeSingletons can load both ahead of
 * time. getFontIconModel picks the table by the prefix "iconfill-" or "icon-". It returns null for
 * any other prefix, for an unknown name, or when reading fails.
 */
package pl.zalnozo.fonticons.Icons;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.zalnozo.fonticons.R;

public class IconsMap {
    /**
     * Glyph used by getDefaultFontIcon, always paired with the not-filled typeface.
     */
    private static final Character DEFAULT_ICON_CHAR = '\ue00b';
    private static Map<String, Character> filledIcons = null;
    private static Map<String, Character> notFilledIcons = null;

    public static class FontIconModel {
        /**
         * Starts at 0, the same value as Icon.COLOR_DEFAULT.
         */
        private int color = 0;
        private final boolean filled;
        private final char fontChar;

        public FontIconModel(boolean filled, char fontChar) {
            this.filled = filled;
            this.fontChar = fontChar;
        }

        public int getColor() {
            return this.color;
        }

        public char getFontChar() {
            return this.fontChar;
        }

        public boolean isFilled() {
            return this.filled;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    // Each line is "name:char"; the last character after the colon is the glyph.
    private static Map<String, Character> decodeIconMapFromResource(Context context, int resourceId) throws IOException {
        InputStream openRawResource = context.getResources().openRawResource(resourceId);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openRawResource));
        // The initial capacity is only a sizing hint, and the map grows past it if needed.
        Map hashMap = new HashMap(1642);
        for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
            // Split at the first colon, so "star:x" maps "star" to 'x'. Lines without a colon are
            // skipped, and a line ending in the colon maps its name to null. A repeated name keeps
            // the last line's value.
            int indexOf = readLine.indexOf(":");
            if (indexOf >= 0) {
                Character ch;
                String substring = readLine.substring(indexOf + 1);
                if (substring.length() > 0) {
                    ch = Character.valueOf(substring.charAt(substring.length() - 1));
                } else {
                    ch = null;
                }
                hashMap.put(readLine.substring(0, indexOf), ch);
            }
        }
        // A failure to close is only printed, and the parsed map is still returned.
        try {
            bufferedReader.close();
            openRawResource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned read-only so callers cannot change the shared table.
        return Collections.unmodifiableMap(hashMap);
    }

    public static FontIconModel getDefaultFontIcon() {
        return new FontIconModel(false, DEFAULT_ICON_CHAR);
    }

    private static Map<String, Character> getFilledIconsInstance(Context context) throws IOException {
        // Loaded on the first call only; afterwards the same map is returned without rereading the
        // resource.
        if (filledIcons == null) {
            filledIcons = decodeIconMapFromResource(context, R.raw.icons_filled_map);
        }
        return filledIcons;
    }

    public static FontIconModel getFontIconModel(Context context, String str) {
        try {
            Character ch;
            if (str.startsWith("iconfill-")) {
                // "iconfill-" has 9 characters, so "iconfill-star" looks up "star"; the "icon-"
                // prefix below has 5.
                ch = (Character) getFilledIconsInstance(context).get(str.substring(9));
                if (ch != null) {
                    return new FontIconModel(true, ch.charValue());
                }
            } else if (str.startsWith("icon-")) {
                ch = (Character) getNotFilledIconsInstance(context).get(str.substring(5));
                if (ch != null) {
                    return new FontIconModel(false, ch.charValue());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Map<String, Character> getNotFilledIconsInstance(Context context) throws IOException {
        if (notFilledIcons == null) {
            notFilledIcons = decodeIconMapFromResource(context, R.raw.icons_not_filled_map);
        }
        return notFilledIcons;
    }

    /**
     * Errors are printed and swallowed, and a table that is still null is loaded again on its next
     * lookup.
     */
    public static void initializeSingletons(Context context) {
        try {
            getFilledIconsInstance(context);
            getNotFilledIconsInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
