/*
 * Feed entry holding a stream URL; shown neither as a header nor as the carousel.
 */
package com.welririo.ciaksocialtv;

public class LiveItemData implements Item {
    public String url;

    @Override
    public boolean isSection() {
        return false;
    }
    @Override
    public boolean isUltimaOra() {
        return false;
    }
}
