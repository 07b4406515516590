/*
 * Groups a list of items into one Item that reports itself as ultima ora and never as a section.
 */
package com.welririo.ciaksocialtv;

import java.util.ArrayList;

public class UltimaOraItemData implements Item {
    public ArrayList<Item> items;

    public UltimaOraItemData(ArrayList<Item> items) {
        this.items = items;
    }

    @Override
    public boolean isSection() {
        return false;
    }
    @Override
    public boolean isUltimaOra() {
        return true;
    }
}
