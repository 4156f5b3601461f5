package com.calretor.videoeditor.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One GIF sticker of the GIF service: its id and its renditions (the original file and a small
 * preview).
 */
public class MaterialItem {
    private String id;
    private Images images;

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }

    public static class Images {
        private Image original;
        @SerializedName("preview_gif")
        private Image preview;

        public Image getOriginal() {
            return original;
        }

        public Image getPreview() {
            return preview;
        }
    }

    public static class Image {
        private String url;
        private String verCode;

        public String getUrl() {
            return url;
        }

        public String getVerCode() {
            return verCode;
        }
    }
}
