package com.galbetia.constant;

public class AppConfig {

    // The system property "galbetia.server" points the app at another server (the stand-in on this machine).
    private static final String APP_SERVER = System.getProperty("galbetia.server", "http://appserver.example/");
    private static final String APP_ASSET_PATH = APP_SERVER + "radio/app/asset/";
    public static final String APP_BASEURL = APP_SERVER + "radio/app/api/";


    public static final String APP_IMAGEPATH = APP_ASSET_PATH + "media/";
    public static final String APP_CHAT_IMAGE = APP_ASSET_PATH + "chat_image/";
    public static final String APP_AUDIO_PATH = APP_ASSET_PATH + "audio/";
    public static final String APP_VIDEO_PATH = APP_ASSET_PATH + "media/";
    public static final String APP_VIDEO_THUMB_PATH = APP_ASSET_PATH + "media/";


}
