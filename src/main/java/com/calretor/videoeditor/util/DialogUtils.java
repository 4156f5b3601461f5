package com.calretor.videoeditor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.tool.Logger;

import java.util.Arrays;

/**
 * The app's dialogs. Those a caller still adjusts (button texts, seek bar) come back unshown
 * where the caller shows them itself; the others are shown here. Buttons are found by the ids
 * bt_dialog_ok and bt_dialog_cancel.
 */
public class DialogUtils {

    /** Whether the share dialog shows an ad; the app's share dialog carries none. */
    public static boolean isAdShowing = false;

    private static final int[] OPTION_IDS = {R.id.rb_0, R.id.rb_1, R.id.rb_2};

    private static Dialog create(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutInflater.from(context).inflate(layoutRes, null));
        return dialog;
    }

    /**
     * A title (hidden when empty), a message and an OK button; withCancel adds the cancel
     * button. A button runs its listener (if any), then closes the dialog when dismissOnClick.
     */
    private static Dialog createTips(Context context, int layoutRes, String title, String message,
                                     View.OnClickListener okListener, View.OnClickListener cancelListener,
                                     boolean withCancel, boolean dismissOnClick) {
        Dialog dialog = create(context, layoutRes);
        TextView titleView = dialog.findViewById(R.id.tv_dialog_title);
        if (title == null || title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.tv_dialog_content)).setText(message);
        setButton(dialog, R.id.bt_dialog_ok, okListener, dismissOnClick);
        if (withCancel) {
            setButton(dialog, R.id.bt_dialog_cancel, cancelListener, dismissOnClick);
        } else {
            dialog.findViewById(R.id.bt_dialog_cancel).setVisibility(View.GONE);
        }
        return dialog;
    }

    private static void setButton(final Dialog dialog, int id, final View.OnClickListener listener,
                                  final boolean dismissOnClick) {
        dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
    }

    /** Shows a two-button tip; dismissOnClick false leaves closing to the listeners. */
    public static Dialog showTipsDialogWithKeyAndDismiss(Context context, String title, String message,
                                                         boolean cancelable, boolean canceledOnTouchOutside,
                                                         View.OnClickListener okListener,
                                                         View.OnClickListener cancelListener,
                                                         DialogInterface.OnKeyListener keyListener,
                                                         boolean dismissOnClick) {
        Dialog dialog = createTips(context, R.layout.dialog_tips, title, message, okListener, cancelListener,
                true, dismissOnClick);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
        return dialog;
    }

    public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                           boolean canceledOnTouchOutside, View.OnClickListener okListener,
                                           View.OnClickListener cancelListener) {
        return showTipsDialogWithKeyAndDismiss(context, title, message, cancelable, canceledOnTouchOutside,
                okListener, cancelListener, null, true);
    }

    /** Shows a message with OK and cancel; only OK runs the listener. */
    public static Dialog showMessageDialog(Context context, String message, boolean cancelable,
                                           View.OnClickListener okListener) {
        return showConfirmDialog(context, null, message, cancelable, cancelable, okListener, null);
    }

    /** Shows a message with the OK button only. */
    public static Dialog showDialog(Context context, String title, String message, boolean cancelable,
                                    View.OnClickListener okListener) {
        Dialog dialog = createTips(context, R.layout.dialog_tips, title, message, okListener, null, false, true);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /** A two-button tip with the buttons one above the other; the caller shows it. */
    public static Dialog showVerticalButtonDialog(Context context, String title, String message, boolean cancelable,
                                                  View.OnClickListener okListener,
                                                  View.OnClickListener cancelListener) {
        Dialog dialog = createTips(context, R.layout.dialog_tips_vertical, title, message, okListener,
                cancelListener, true, true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Shows a message with OK; keys go to keyListener. */
    public static Dialog showKeyDialog(Context context, String message, DialogInterface.OnKeyListener keyListener) {
        Dialog dialog = createTips(context, R.layout.dialog_tips, null, message, null, null, false, true);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
        return dialog;
    }

    /** Shows that the storage lacks space (message says how much); OK runs okListener. */
    public static Dialog showNoSpaceDialog(Context context, String message, View.OnClickListener okListener) {
        return showConfirmDialog(context, context.getString(R.string.dialog_no_space_title), message, true, false,
                okListener, null);
    }

    /**
     * The dialog offering to remove the watermark by sharing the app on WeChat Moments; the share
     * button carries shareTag as its tag. The caller shows it.
     */
    public static Dialog showWeixinShareDialog(Context context, View.OnClickListener shareListener, int shareTag) {
        Dialog dialog = createTips(context, R.layout.dialog_tips, context.getString(R.string.dialog_watermark_title),
                context.getString(R.string.dialog_watermark_share_message), shareListener, null, true, true);
        Button share = dialog.findViewById(R.id.bt_dialog_ok);
        share.setText(R.string.dialog_share);
        share.setTag(shareTag);
        return dialog;
    }

    /** The tip that a material is for Pro users (type 1, the only kind); the caller shows it. */
    public static Dialog createDialog(Context context, int type, int materialType) {
        Logger.debug("DialogUtils", "pro material dialog type:" + type + " materialType:" + materialType);
        return createTips(context, R.layout.dialog_tips, context.getString(R.string.dialog_pro_material_title),
                context.getString(R.string.dialog_pro_material_message), null, null, false, true);
    }

    /**
     * Shows the export qualities named in titles ("1080", "1080_pro", "hd", "fast"; others, such
     * as "", are no choice); a click on one goes to listener, which closes the dialog.
     */
    public static Dialog showExportQualityDialog(Context context, String[] titles, View.OnClickListener listener) {
        Dialog dialog = create(context, R.layout.dialog_export_quality);
        String[] names = {"1080", "1080_pro", "hd", "fast"};
        int[] rows = {R.id.ll_1080HD_mode, R.id.ll_1080HD_mode_pro, R.id.ll_HD_mode, R.id.ll_fast_mode};
        for (int i = 0; i < rows.length; i++) {
            View row = dialog.findViewById(rows[i]);
            row.setVisibility(Arrays.asList(titles).contains(names[i]) ? View.VISIBLE : View.GONE);
            row.setOnClickListener(listener);
        }
        dialog.show();
        return dialog;
    }

    /**
     * Shows items as radio buttons (ids rb_0, rb_1, ... in order; checkedIndex -1 for none).
     * Choosing one closes the dialog and calls listener with the chosen id.
     */
    public static Dialog showSingleOptionDialog(Context context, String title, String[] items, int checkedIndex,
                                                final RadioGroup.OnCheckedChangeListener listener) {
        final Dialog dialog = create(context, R.layout.dialog_single_option);
        TextView titleView = dialog.findViewById(R.id.tv_dialog_title);
        if (title == null || title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        RadioGroup group = dialog.findViewById(R.id.rg_group);
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i < OPTION_IDS.length ? OPTION_IDS[i] : View.generateViewId());
            button.setText(items[i]);
            group.addView(button);
            if (i == checkedIndex) {
                button.setChecked(true);
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dialog.dismiss();
                listener.onCheckedChanged(group, checkedId);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The clip-duration slider (select_duration_textview, seekbar_duration_bottom, bt_dialog_ok),
     * which the caller sets up and shows.
     */
    public static Dialog showDurationSettingDialog(Context context, View.OnClickListener okListener) {
        Dialog dialog = create(context, R.layout.dialog_duration_setting);
        if (okListener != null) {
            dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(okListener);
        }
        return dialog;
    }

    /** Shows the typed-duration input (dialog_edit, iv_minus, iv_plus, bt_dialog_ok) with text. */
    public static Dialog showInputDurationSettingDialog(Context context, String text, View.OnClickListener okListener) {
        Dialog dialog = create(context, R.layout.dialog_duration_input);
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
        }
        if (okListener != null) {
            dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(okListener);
        }
        dialog.show();
        return dialog;
    }

    /** The wide / square / vertical choice (ll_settings_*_mode), which the caller sets up and shows. */
    public static Dialog showResolutionSettingDialog(Context context) {
        return create(context, R.layout.dialog_resolution_setting);
    }

    /**
     * Shows the background choice: blur, white or black (rb_0, rb_1, rb_2 in rg_group; checkedIndex
     * 0-2, -1 for none) or one of the adapter's colours. OK calls okListener with its tag set to
     * the checked button's id as text ("-1" when a colour is chosen), then closes.
     */
    public static Dialog showBackgroundColorDialog(Context context, int checkedIndex, ListAdapter adapter,
                                                   AdapterView.OnItemClickListener itemListener,
                                                   RadioGroup.OnCheckedChangeListener checkedListener,
                                                   final View.OnClickListener okListener) {
        final Dialog dialog = create(context, R.layout.dialog_background_color);
        final RadioGroup group = dialog.findViewById(R.id.rg_group);
        if (checkedIndex >= 0 && checkedIndex < OPTION_IDS.length) {
            group.check(OPTION_IDS[checkedIndex]);
        }
        group.setOnCheckedChangeListener(checkedListener);
        GridView colors = dialog.findViewById(R.id.gv_background_color);
        colors.setAdapter(adapter);
        colors.setOnItemClickListener(itemListener);
        dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(String.valueOf(group.getCheckedRadioButtonId()));
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows the theme's start and end titles for editing, each with its show switch; a null title
     * hides its row. OK calls okListener with its tag set to {start title, end title, show start,
     * show end}, then closes.
     */
    public static Dialog showThemeTitleInputDialog(Context context, final View.OnClickListener okListener,
                                                   View.OnClickListener cancelListener, String title, String tail,
                                                   boolean startFlag, boolean endFlag) {
        final Dialog dialog = create(context, R.layout.dialog_theme_title);
        final EditText titleEdit = dialog.findViewById(R.id.et_theme_title_start);
        final EditText tailEdit = dialog.findViewById(R.id.et_theme_title_end);
        final CheckBox startCheck = dialog.findViewById(R.id.cb_theme_title_start);
        final CheckBox endCheck = dialog.findViewById(R.id.cb_theme_title_end);
        setTitleRow(dialog.findViewById(R.id.ll_theme_title_start), titleEdit, startCheck, title, startFlag);
        setTitleRow(dialog.findViewById(R.id.ll_theme_title_end), tailEdit, endCheck, tail, endFlag);
        dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(new Object[]{titleEdit.getText().toString(), tailEdit.getText().toString(),
                        startCheck.isChecked(), endCheck.isChecked()});
                okListener.onClick(v);
                dialog.dismiss();
            }
        });
        setButton(dialog, R.id.bt_dialog_cancel, cancelListener, true);
        dialog.show();
        return dialog;
    }

    private static void setTitleRow(View row, EditText edit, CheckBox check, String text, boolean show) {
        if (text == null) {
            row.setVisibility(View.GONE);
        } else {
            edit.setText(text);
        }
        check.setChecked(show);
    }
}
