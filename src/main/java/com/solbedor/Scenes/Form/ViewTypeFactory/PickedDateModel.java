package com.solbedor.Scenes.Form.ViewTypeFactory;

import java.io.Serializable;

/**
 * A date, a time or both, as picked in a date field. The month is zero-based, as the pickers use
 * it; parts a model does not carry stay 0.
 */
public class PickedDateModel implements Serializable {
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;

    public PickedDateModel(int year, int month, int day) {
        this(year, month, day, 0, 0);
    }

    public PickedDateModel(int hour, int minute) {
        this(0, 0, 0, hour, minute);
    }

    public PickedDateModel(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PickedDateModel)) return false;
        PickedDateModel other = (PickedDateModel) o;
        return year == other.year && month == other.month && day == other.day && hour == other.hour && minute == other.minute;
    }

    @Override
    public int hashCode() {
        return (((year * 13 + month) * 32 + day) * 24 + hour) * 60 + minute;
    }
}
