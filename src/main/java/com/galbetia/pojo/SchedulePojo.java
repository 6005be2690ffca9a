/*
 * Holds the radio schedule entries as Gson decodes them from a reply's data list.
 */
package com.galbetia.pojo;

import java.util.List;

/**
 * The radio schedule: each entry's name, "HH:mm" start and end time and link.
 */
public class SchedulePojo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        /**
         * Gson fills these by key and nothing here parses the times, so they stay the reply's
         * strings.
         */
        private String start_time;
        private String end_time;
        private String url;

        public String getName() {
            return name;
        }

        public String getStartTime() {
            return start_time;
        }

        public String getEndTime() {
            return end_time;
        }

        public String getUrl() {
            return url;
        }
    }
}
