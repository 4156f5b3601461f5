package com.calretor.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog shown with the fading dialog style (fade_dialog_style): no title, a see-through window
 * the content draws on, fading in and out.
 */
public class FadeDialog extends Dialog {

    public FadeDialog(Context context, int theme) {
        super(context, theme);
    }
}
