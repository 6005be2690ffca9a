/*
 * Holds the podcast list that Gson decodes from the podcast reply, with each item's title, date,
 * image and url.
 */
package com.galbetia.pojo;

import java.util.List;

/**
 * The podcasts of get_podcast.php.
 */
public class PodCastsPojo {

    /**
     * Unlike the other reply classes, this one keeps status; RPC hands it over only after that
     * status has matched the success code.
     */
    private int status;
    private List<Datum> data;

    public int getStatus() {
        return status;
    }

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        private String id;
        private String title;
        private String podcast_date;
        private String image;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getPodcastDate() {
            return podcast_date;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
