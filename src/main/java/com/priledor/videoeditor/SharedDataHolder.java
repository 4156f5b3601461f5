package com.priledor.videoeditor;

/**
 * Data one screen leaves for the next during a share; the share screen drops it when the user
 * comes back from the app it shared to.
 */
public class SharedDataHolder {

    public static Object cached;
}
