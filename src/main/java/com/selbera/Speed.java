/*
 * An immutable value: all four fields are set once in the constructor and only read back, as
 * SpeedAdapter does to fill one row, labelling it with number plus one.
 */
package com.selbera;

/**
 * One row of the speed-change history.
 */
public class Speed {
    private final int number;
    private final String speed, datetime, desc;

    public Speed(int number, String speed, String datetime, String desc) {
        this.number = number;
        this.speed = speed;
        this.datetime = datetime;
        this.desc = desc;
    }

    public int getNumber() {
        return number;
    }

    public String getSpeed() {
        return speed;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDesc() {
        return desc;
    }
}
