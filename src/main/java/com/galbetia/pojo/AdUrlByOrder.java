/*
 * Holds the single audio ad of the ordered-ad request; Gson fills data and its fields by key.
 */
package com.galbetia.pojo;

/**
 * The one audio ad of ads_audio_by_order.php.
 */
public class AdUrlByOrder {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String audio_link;

        public String getAudio_link() {
            return audio_link;
        }
    }
}
