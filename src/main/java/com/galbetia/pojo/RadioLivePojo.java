package com.galbetia.pojo;

/**
 * The live channel of radio_channel.php; live_link is played as it is.
 */
public class RadioLivePojo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String live_link;

        public String getLiveLink() {
            return live_link;
        }
    }
}
