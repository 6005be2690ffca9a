/*
 * Holds the host list that Gson decodes for the host request.
 */
package com.galbetia.pojo;

import java.util.List;

/**
 * The host list of get_host.php, cached as "HostUser".
 */
public class HostUser {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String first_name;
        private String last_name;
        /**
         * is_online stays the reply's text rather than a boolean; getIsOnline returns it
         * unchanged.
         */
        private String is_online;

        public String getFirstName() {
            return first_name;
        }

        public String getIsOnline() {
            return is_online;
        }
    }
}
