/*
 * Holds one route result (a list of stations, a time, a price and a priceNoCard) behind plain
 * getters and setters. getFormattedPrice renders price as display text using settings read from
 * the MetroApplication passed in.
 */
package com.garvinor.models;

import com.garvinor.MetroApplication;

import java.util.ArrayList;
import java.util.Locale;

public class Journey {

    private ArrayList<Station> stations;
    private float time;
    private float price;
    private float priceNoCard;

    public Journey (ArrayList<Station> stations, float time, float price, float priceNoCard) {
        this.stations = stations;
        this.time = time;
        this.price = price;
        this.priceNoCard = priceNoCard;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public ArrayList<Station> getStations() {
        return stations;
    }

    public void setStations(ArrayList<Station> stations) {
        this.stations = stations;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPriceNoCard() {
        return priceNoCard;
    }

    public void setPriceNoCard(float priceNoCard) {
        this.priceNoCard = priceNoCard;
    }

    /**
     * Returns "?" when the NoPrice flag is set. Otherwise it divides price by CurrencyDivisor and
     * formats the result with CurrencyFormat under Locale.US, so the decimal mark is a dot. Only
     * price is formatted, never priceNoCard. Example: price 250, divisor 100 and format "%.2f"
     * give 2.5 and then "2.50".
     */
    public String getFormattedPrice(MetroApplication me) {
        if (me.booleanForKey("NoPrice")) {
            return "?";
        }   else {
            int divisor = me.intForKey("CurrencyDivisor");
            String formatString = me.getStringForKey("CurrencyFormat");

            float calculated = price / divisor;

            return String.format(Locale.US, formatString, calculated);
        }
    }
}
