// Stand-in for MobileAppTracker's MATEventItem (not served by any registry): one item of a measured action, with five free attributes.
package com.mobileapptracker;

import java.util.Arrays;

public class MATEventItem {

    private final String item;
    private final int quantity;
    private final double unitPrice;
    private final double revenue;
    private final String[] attributes;

    public MATEventItem(String item, int quantity, double unitPrice, double revenue,
                        String attribute1, String attribute2, String attribute3, String attribute4, String attribute5) {
        this.item = item;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.revenue = revenue;
        this.attributes = new String[] {attribute1, attribute2, attribute3, attribute4, attribute5};
    }

    @Override
    public String toString() {
        return item + " x" + quantity + " at " + unitPrice + " (revenue " + revenue + ") " + Arrays.toString(attributes);
    }
}
