/*
 * Holds a status code, a message and several configuration strings, such as a contact email and
 * link addresses, each with a plain getter and setter. No accessor validates or transforms its
 * value. Until a setter runs, status is 0 and every string is null, so callers must handle null
 * before parsing or displaying a link.
 */
package com.galbetia.pojo;

public class ConfigurationResponse {

    /**
     * Status and message are kept apart from the configuration strings, so a caller can check
     * status before reading the links.
     */
    private int status;
    private String msg;
    private String loving_liberty;
    private String podcasts;
    private String contact_email;
    private String donate_link;
    private String twitter_link;
    private String sharing_link;

    public String getSharing_link() {
        return sharing_link;
    }

    public void setSharing_link(String sharing_link) {
        this.sharing_link = sharing_link;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLoving_liberty() {
        return loving_liberty;
    }

    public void setLoving_liberty(String loving_liberty) {
        this.loving_liberty = loving_liberty;
    }

    public String getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(String podcasts) {
        this.podcasts = podcasts;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public String getDonate_link() {
        return donate_link;
    }

    public void setDonate_link(String donate_link) {
        this.donate_link = donate_link;
    }

    public String getTwitter_link() {
        return twitter_link;
    }

    public void setTwitter_link(String twitter_link) {
        this.twitter_link = twitter_link;
    }
}
