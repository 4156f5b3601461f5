package org.xvideo.videoeditor.database;

/**
 * Addresses of the material server: sound and theme downloads, the material API and the native
 * libraries.
 */
public class ConfigServer {

    private static final String SERVER_URL = "http://material.example";

    /** Base of the download pages, without a trailing slash ("/soundClient/..." is appended). */
    public static String getZoneUrl() {
        return SERVER_URL;
    }

    /** Material API; the action name and "&" plus the parameters are appended. */
    public static String getMaterialUrl() {
        return SERVER_URL + "/materialClient/material.htm?actionId=";
    }

    /** The video engine's native library: type 1 the ARM build, otherwise the x86 build. */
    public static String getSoDownloadUrl(int type) {
        return SERVER_URL + "/so/" + (type == 1 ? "libffmpegv6.so" : "libffmpegx86.so");
    }
}
