/*
 * A mutable holder filled through setters. Fields stay 0 or null until set, and TopUpAdapter reads
 * all three to build a row.
 */
package com.selbera;

/**
 * One row of the top-up history.
 */
public class Topup {
    private int number;
    private String amount, datetime;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
