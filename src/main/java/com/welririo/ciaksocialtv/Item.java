/*
 * Feed entry shown as a section header, the carousel or an ordinary row.
 */
package com.welririo.ciaksocialtv;

public interface Item {
    boolean isSection();
    boolean isUltimaOra();
}
