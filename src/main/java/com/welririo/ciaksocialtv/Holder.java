/*
 * Contract for list row holders: section check, type tag, pager flag, cleanup.
 */
package com.welririo.ciaksocialtv;

public interface Holder {
    boolean isSection();
    String getType();
    boolean isPager();
    void clean();
}
