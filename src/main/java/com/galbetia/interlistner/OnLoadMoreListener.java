/*
 * Callback with no arguments, fired to request loading more items.
 */
package com.galbetia.interlistner;

public interface OnLoadMoreListener {
    void onLoad();
}
