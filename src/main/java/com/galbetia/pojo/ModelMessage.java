/*
 * Holds one page of chat messages, decoded by Gson from the reply's data list, each with its
 * sender, type, text and creation date.
 */
package com.galbetia.pojo;

import java.util.List;

/**
 * A page of chat messages of get_message.php, newest first. For an image message, message holds
 * the file name in the chat image folder.
 */
public class ModelMessage {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Each field is named after its reply key so Gson can fill it; the setters let code fill or
     * change an entry as well.
     */
    public static class DataBean {
        private String id;
        private String user_id;
        private String first_name;
        private String last_name;
        private String type;
        private String message;
        private String created_date;

        /**
         * id has no setter, so an entry filled only through the setters keeps a null id.
         */
        public String getId() {
            return id;
        }

        public String getUserId() {
            return user_id;
        }

        public void setUserId(String userId) {
            this.user_id = userId;
        }

        public String getFirstName() {
            return first_name;
        }

        public void setFirstName(String firstName) {
            this.first_name = firstName;
        }

        public String getLastName() {
            return last_name;
        }

        public void setLastName(String lastName) {
            this.last_name = lastName;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * created_date stays the reply's text; nothing here parses it.
         */
        public String getCreatedDate() {
            return created_date;
        }

        public void setCreatedDate(String createdDate) {
            this.created_date = createdDate;
        }
    }
}
