package com.galbetia.constant;

public class AppConfig {

    private static final String APP_ASSET_PATH = "http://appserver.example/radio/app/asset/";
    public static final String APP_BASEURL = "http://appserver.example/radio/app/api/";


    public static final String APP_IMAGEPATH = APP_ASSET_PATH + "media/";
    public static final String APP_CHAT_IMAGE = APP_ASSET_PATH + "chat_image/";
    public static final String APP_AUDIO_PATH = APP_ASSET_PATH + "audio/";
    public static final String APP_VIDEO_PATH = APP_ASSET_PATH + "media/";
    public static final String APP_VIDEO_THUMB_PATH = APP_ASSET_PATH + "media/";


}
