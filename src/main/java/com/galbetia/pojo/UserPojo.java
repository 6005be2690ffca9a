/*
 * Holds the user that Gson decodes from the data object of a user reply, with name, email,
 * username, social id, picture, account type and host flag.
 */
package com.galbetia.pojo;

/**
 * The user reply of login, social login, sign up and user detail. Field names are the reply's
 * snake_case keys.
 */
public class UserPojo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Every field except id and is_host has a setter, so code can change the profile fields while
     * the id and the host flag keep what the reply gave.
     */
    public static class DataBean {
        private String id;
        private String first_name;
        private String last_name;
        private String email;
        private String username;
        private String social_id;
        private String profile_pic;
        private String type;
        /**
         * is_host stays the reply's text rather than a boolean, and getIsHost returns it
         * unchanged.
         */
        private String is_host;

        /**
         * A reply without an id key leaves this null, since Gson sets only the fields whose keys
         * it finds.
         */
        public String getId() {
            return id;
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

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSocialId() {
            return social_id;
        }

        public void setSocialId(String socialId) {
            this.social_id = socialId;
        }

        public String getProfilePic() {
            return profile_pic;
        }

        public void setProfilePic(String profilePic) {
            this.profile_pic = profilePic;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIsHost() {
            return is_host;
        }
    }
}
