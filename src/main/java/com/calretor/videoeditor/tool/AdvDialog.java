/*
 * The constructor builds the whole dialog: it drops the title bar, sets the layout, and fills in
 * the name. It hands the summary to the application's image loader for the image view, and makes
 * the close button dismiss, so callers just show it.
 */
package com.calretor.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.bean.FileInfoBean;

/**
 * A store banner entry shown in a dialog: its picture (summary) and its name, closed with OK.
 */
public class AdvDialog extends Dialog {

    public AdvDialog(Context context, FileInfoBean adv) {
        super(context);
        // The title bar must be dropped before setContentView, or Android throws a runtime
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_adv);
        ((TextView) findViewById(R.id.tv_adv_name)).setText(adv.name);
        VideoEditorApplication.getInstance().displayImage(adv.summary,
                (ImageView) findViewById(R.id.iv_adv_image), null);
        findViewById(R.id.btn_adv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
