/*
 * Converts between a latitude/longitude pair and degrees-minutes-seconds text such as 50°30'15"N
 * 22°0'0"E. format and formatDms build that text, with format returning an empty string for a null
 * Location. parse splits the text into a latitude part and a longitude part and passes each to
 * parseComponent with the hemisphere letters that mark a positive or negative value. Output from
 * formatDms parses back to the same value rounded toward zero to whole seconds.
 */
package com.solbedor.Network;

import android.location.Location;

import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Provides mainly static methods to work with coordinates.
 */
public class CoordinateFormatter {

    public static String format(Location location) {
        if (location == null) {
            return "";
        }

        return formatDms(location.getLatitude(), location.getLongitude());
    }

    public static String formatDms(double latitude, double longitude) {
        /**
         * Format appears like: 50°0'0"N 22°0'0"E
         * Values in X and Y are applied to Latitude and Longitude respectively.
         */

        int latitudeIntPart = (int) (latitude * 3600);
        // Everything is done in whole seconds: latitude -50.5 gives -181800 seconds, so degrees
        // are -50, the remainder -1800 becomes 1800 after abs, minutes 30 and seconds 0, giving
        // 50°30'0"S. The cast to int truncates toward zero, so fractions of a second are dropped.
        int latitudeDd = latitudeIntPart / 3600;
        // Java's % keeps the sign of the dividend, so abs is needed to keep minutes and seconds
        // non-negative for southern and western values.
        int latitudeMm = Math.abs(latitudeIntPart % 3600) / 60;
        int latitudeSs = Math.abs(latitudeIntPart % 3600) % 60;


        int longitudeIntPart = (int) (longitude * 3600);
        int longitudeDd = longitudeIntPart / 3600;
        int longitudeMm = Math.abs(longitudeIntPart % 3600) / 60;
        int longitudeSs = Math.abs(longitudeIntPart % 3600) % 60;

        // The hemisphere letter is taken from the total seconds rather than the degrees: for -0.5,
        // degrees are 0 but the total is -1800, so the letter is still S.
        return String.format(
                "%s°%s'%s\"%s %s°%s'%s\"%s",
                Math.abs(latitudeDd),
                latitudeMm,
                latitudeSs,
                (latitudeIntPart >= 0 ? "N" : "S"),
                Math.abs(longitudeDd),
                longitudeMm,
                longitudeSs,
                (longitudeIntPart >= 0 ? "E" : "W")
        );
    }

    /**
     * Returns null for null or empty input, for fewer than two parts, or when either part fails to
     * parse. Parts after the second are ignored.
     */
    public static double[] parse(String coordinates) {
        if (coordinates == null || coordinates.length() == 0) {
            return null;
        }

        coordinates = coordinates.trim();
        // Commas are tried first, and single spaces only when there is no comma. For "50°0'0"N,
        // 22°0'0"E", the second part starts with a space, which parseComponent trims.
        String[] values = coordinates.split(",");
        if (values.length < 2) {
            values = coordinates.split(" ");
        }

        if (values.length < 2) {
            return null;
        }

        Double y = parseComponent(values[0], "N", "S");
        Double x = parseComponent(values[1], "E", "W");

        if (y == null || x == null) {
            return null;
        }

        // The order is latitude first and longitude second, matching the order the two parts are
        // read in.
        return new double[]{(double) y, (double) x};
    }

    private static Double parseComponent(String coordinateComponent, String positiveDirection, String negativeDirection) {
        // A missing or non-numeric number returns null, as does an unknown hemisphere
        // letter.
        Scanner input = new Scanner(coordinateComponent.trim());
        // The degree, minute and second marks act as delimiters, so "50°30'15"N" yields the tokens
        // 50, 30, 15 and N.
        input.useDelimiter("°|'|\"");
        int dd;
        int mm;
        int ss;
        String direction;
        try {
            dd = input.nextInt();
            mm = input.nextInt();
            ss = input.nextInt();
            direction = input.next();
        } catch (NoSuchElementException e) {
            return null;
        }

        double directionFactor;
        if (direction.equals(positiveDirection)) {
            directionFactor = 1;
        } else if (direction.equals(negativeDirection)) {
            directionFactor = -1;
        } else {
            return null;
        }

        // Example: "22°15'0"W" gives -1 × (22 + 15/60 + 0/3600) = -22.25. The sign comes only from
        // the letter and is applied to the whole sum.
        return directionFactor * (dd + ((double)mm)/60 + ((double)ss)/3600);
    }
}
