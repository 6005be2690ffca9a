package com.galbetia.pojo;

import java.util.List;

/**
 * The audio ads of ads_audio.php, each with its "HH:mm" start and end time.
 */
public class AdUrlPojo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String audio_link;
        private String start_time;
        private String end_time;

        public String getAudioLink() {
            return audio_link;
        }

        public String getStartTime() {
            return start_time;
        }

        public String getEndTime() {
            return end_time;
        }
    }
}
