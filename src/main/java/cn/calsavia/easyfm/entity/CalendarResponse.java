/*
 * Wraps the check-in calendar reply in a nested Data object that holds the remaining supplement
 * count and the checked-in dates.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Check-in calendar reply: data holds the remaining supplement count and the checked dates.
 */
public class CalendarResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Remaining supplement check-ins and the dates already checked in.
     */
    public static class Data implements Serializable {
        private int remainCount;
        /**
         * Dates stay strings in whatever format the reply uses. The list is null if the reply
         * omits it.
         */
        private List<String> checkedDates;

        public int getRemainCount() {
            return remainCount;
        }

        public List<String> getCheckedDates() {
            return checkedDates;
        }
    }
}
