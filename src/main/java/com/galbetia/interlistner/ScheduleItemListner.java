/*
 * Callback that passes on the id of a selected schedule item.
 */
package com.galbetia.interlistner;

public interface ScheduleItemListner {
    void onScheduleItemListner(String scheduleId);
}
