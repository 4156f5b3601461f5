/*
 * Maps the translate service's reply onto Gson fields; only the list of translations is kept.
 */
package com.calretor.videoeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The translate service's reply: {"from","to","trans_result":[{"src","dst"}]}.
 */
public class TranslateResult {
    @SerializedName("trans_result")
    private List<Translation> translations;

    public List<Translation> getTranslations() {
        return translations;
    }

    public static class Translation {
        /**
         * The source text "src" is not mapped, only the translated one.
         */
        @SerializedName("dst")
        private String text;

        public String getText() {
            return text;
        }
    }
}
