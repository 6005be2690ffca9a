package com.galbetia.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The slider's media of media_list.php. type is "image" or "video"; media names a file in the
 * media folder.
 */
public class MediaList {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String id;
        private String type;
        private String media;
        private String thumb;

        public String getType() {
            return type;
        }

        public String getMedia() {
            return media;
        }
    }
}
