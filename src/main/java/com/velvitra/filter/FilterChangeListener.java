/*
 * Callback for the user picking a colour filter, given by its index.
 */
package com.velvitra.filter;

public interface FilterChangeListener {
    void onFilterSelected(int index);
}
