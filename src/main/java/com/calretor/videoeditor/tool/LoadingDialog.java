package com.calretor.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;

import com.calretor.videoeditor.R;

/**
 * A small spinner shown over a screen while it loads or works. Cancelable (back key) unless the
 * caller says otherwise.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.loading_dialog_style);
        setContentView(R.layout.dialog_loading);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }
}
