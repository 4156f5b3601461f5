package com.calretor.videoeditor.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.EditorState;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.model.FxResources;
import com.calretor.videoeditor.tool.FadeDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.AppStatsTracker;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.util.NameCheckUtil;
import com.calretor.videoeditor.view.HorizontalListView;

import hl.productor.engine.PlayerEngine;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * 非线性编辑视频
 *
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener,
    PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

    public static Context appContext = null;
    public static int screenWidth = 0;
  public static boolean allowDefaultSound = true;

  /**
   * Parallel to labelResIds: entries at the same index go together, so both arrays must keep the
   * same length and order.
   */
  public static int[] iconResIds = new int[] {R.drawable.icon_music_local,
      R.drawable.icon_effect_none};
    public static int[] labelResIds = new int[] {R.string.music_preload_loacal,
        R.string.effectnone};


    int iThemeSelectedPosition = 0;

    private HorizontalListView clipListView;

    private PopupWindow popupWindow;

    private MediaDatabase mediaDatabase;
    private int totalTransDuration;
    private int durationProgress;
    private int batchClipDuration;
    private int batchType;
    int glWidth;
    int glHeight;
    private boolean isPlaying;

    private PlayerEngine player;
    private EditorController previewController;

    private MediaClip currentClip;
    boolean destroyedFlag;
    int pendingAction;

    final Handler uiHandler;

    int lastViewWidth;
    int lastViewHeight;
    SeekBar exportProgressBar;
    TextView exportProgressText;
    boolean isExporting;

    int stateFlag;
    boolean exportStopped;

    Dialog exportDialog;
    int currentClipIndex;

    private Handler delayedHandler;

    /**
     * 非线性编辑器，素材选择界面
     */
    private void showSelectClipsPopup() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater
            .from(EditorActivity.appContext).inflate(R.layout.popup_select_clips_editor, null);
        RelativeLayout rlPaint = (RelativeLayout) linearLayout
            .findViewById(R.id.rl_paint_clips_editor);
        RelativeLayout rlSelectClips = (RelativeLayout) linearLayout
            .findViewById(R.id.rl_select_clips_editor);
        int iMenuW = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
        int iMenuH = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);

        popupWindow = new PopupWindow(linearLayout, iMenuW, iMenuH, true);
        popupWindow.setAnimationStyle(R.style.select_clips_menu_animation);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background lets the focusable popup be dismissed by touching outside it.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_paint_clips_editor:
                        Logger.info("cxs", "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                        Intent intent = new Intent();
                        intent.setClass(appContext, PaintNewClipActivity.class);
                        intent.putExtra("type", "isFromEditorActivity");
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
                        // Request code 5 returns a painted blank clip. Request code 4 returns
                        // clips from the picker.
                        EditorActivity.this.startActivityForResult(intent, 5);
                        break;
                    case R.id.rl_select_clips_editor:
                        /**
                         * 判断用户是否选择混合视频模式
                         */
                        if (MainActivity.loadType != null) {
                            if (!MainActivity.loadType.equals("image/video")) {
                                MainActivity.loadTypeChanged = true;
                            }
                        }
                        Intent intent2 = new Intent();
                        intent2.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                        Bundle b2 = new Bundle();
                        b2.putSerializable("serializableImgData", mediaDatabase);
                        intent2.putExtra("type", "output");
                        intent2.putExtra("load_type", "image/video");
                        intent2.putExtra("bottom_show", "true");
                        // Square or moment layout is passed on when square mode is on or videoMode
                        // is 1.
                        intent2.putExtra("momentType", mediaDatabase.squareModeEnabled
                            || mediaDatabase.videoMode == 1);
                        intent2.putExtra("editortype", "editor_video");
                        intent2.putExtras(b2);
                        EditorActivity.this.startActivityForResult(intent2, 4);
                        break;
                }
                popupWindow.dismiss();
            }
        };
        rlPaint.setOnClickListener(onClickListener);
        rlSelectClips.setOnClickListener(onClickListener);
    }

    /**
     * 设置新的CurrentClip，完成非线性编辑素材列表
     *
     * @param iCurrentClip
     * @param bNoChange
     */
    public void setCurrentClip(int iCurrentClip, boolean bNoChange) {
        // An index past the end is ignored. If the database returns no clip for the index, the
        // first clip becomes current.
        if (mediaDatabase == null || iCurrentClip >= mediaDatabase.getClipArray().size()) {
            return;
        }
        mediaDatabase.setCurrentClip(iCurrentClip);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        // bNoChange true updates the selection without refreshing the services state. isExecution
        // is set in both cases.
        if (!bNoChange){
            updateServicesState(-1);
        }

        mediaDatabase.isExecution = true;
    }

    /**
     * Export is stopped only by a second press within two seconds. The first press shows a hint
     * and raises isPlaying for 2 s, and only a press that arrives while it is still raised aborts.
     * Here isPlaying means that window, not playback.
     */
    private void stopExporting() {
        if (isPlaying) {
            // pendingAction picks the abort path. 1 aborts the muxer transcode. 0 aborts the
            // encoder, whose route depends on whether hardware encoding is on. Any other value
            // aborts nothing here, but the stop flags below are still set.
            if (1 == pendingAction) {
                // 抛弃正在保存的磁盘视频
              VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (pendingAction == 0) {
                if (!FxConfig.hwEncodeEnabled) {
                    Logger.info("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    // For HW encode
                    Logger.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    // On the hardware path, clearing this flag ends the frame encoding. The muxer
                    // is aborted too only when the hardware encoder writes through it.
                    PlayerEngine.encodeFrameIsNotEnded = false;
                    Logger.info("EditorActivity", "Set encodeFrameIsNotEnded----1 = " + PlayerEngine.encodeFrameIsNotEnded);
                    if (FxConfig.hwEncodeUseMuxer) {
                      VideoMuxer.nativeAbortTranscodingRunningInfo();
                    }
                }
            }
            exportStopped = true;
            Logger.info("cxs", "OUTPUT_STOP_EXPORTING");
            if (true == FxConfig.renderThreadEnabled) {
                HLRenderThread.stopRender();
                HLRenderThread.resetRender();
            }
            AppStatsTracker.getInstance().stop();
            // The output flags are reset and the dialog is closed only in export mode 2. In other
            // modes they are left for other code to clear.
            if (EditorState.getExportMode() == 2) {
                PlayerEngine.outPutMode = false;
                PlayerEngine.outputStarted = false;
                FxConfig.outputActive = false;
                Logger.info("EditorActivity", "Set MyView.outPutMode----2 = " + PlayerEngine.outPutMode);
                isExporting = false;
                if (exportDialog != null) {
                    if (exportDialog.isShowing()) {
                        exportDialog.dismiss();
                    }
                }
                exportDialog = null;
            }
        } else {
            // 两秒内再次点击才会停止导出
            ToastUtil.show(
                EditorActivity.appContext.getResources()
                    .getString(R.string.stop_exporting_video_tip), -1,
                1);
            // Opens the two-second window. If the sleep is interrupted, isPlaying stays true until
            // a later press resets it.
            new Thread() {
                public void run() {
                    isPlaying = true;
                    try {
                        Thread.sleep(2000);
                        isPlaying = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                };
            }.start();
        }
    }

    private void showExportDialog() {
        // A new dialog is built only if none is showing, so repeated calls during one export keep
        // the same progress bar.
        if (exportDialog == null || !exportDialog.isShowing()) {
            Logger.debug("PPPPP", "EditorActivity showExportDialog");
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_export, null);
            exportDialog = null;
            exportDialog = new FadeDialog(this, R.style.fade_dialog_style);
            exportDialog.setContentView(view);
            exportProgressBar = (SeekBar) view.findViewById(R.id.progressBar1);
            exportProgressBar.setClickable(false);
            exportProgressBar.setEnabled(false);
            exportDialog.setCanceledOnTouchOutside(false);
            exportProgressBar.setFocusableInTouchMode(false);
            exportProgressText = (TextView) view.findViewById(R.id.textView1);
            exportProgressBar.setMax(100);
            exportProgressBar.setProgress(0);
            Button btn_ok = (Button) view.findViewById(R.id.bt_dialog_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        stopExporting();
                }
            });
            exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back counts once per press, on release and not on repeats. It goes through
                    // the same double-press rule as the button. The dialog is not cancelable, so
                    // back never closes it directly.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                            && event.getAction() == KeyEvent.ACTION_UP) {
                            stopExporting();
                    }
                    return false;
                }
            });
            exportDialog.setCancelable(false);
            exportDialog.show();
        }
    }

  public void saveMediaDatabase() {
      // Each call starts its own thread, so the draft is written off the UI thread.
      new Thread(){
          public void run(){
              VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
          };
      }.start();
  }

  private class EditorEventListener implements PlaybackEventListener {

    @Override
    public void onEvent(PlaybackEvent event) {
        // Event types 6 to 9 refresh the theme list, and every other type is ignored.
        switch (event.getType()) {
          case 6:
          case 7:
          case 8:
          case 9:
            refreshThemeAdapter();
            break;

          default:
            break;
        }
    }
  }

  private void showDurationBatchDialog() {
    if (player != null && previewController != null && mediaDatabase != null) {
      LayoutInflater layoutInflater = LayoutInflater.from(appContext);
      final View view = layoutInflater.inflate(R.layout.dialog_duration_batch_editor, null);
      final Dialog dialog = new FadeDialog(appContext, R.style.fade_dialog_style);
      dialog.setContentView(view);
      batchType = mediaDatabase.durationBatchType;
      totalTransDuration = mediaDatabase.getTotalTransDuration();
      int clipCount = mediaDatabase.getClipArray().size();
      MediaClip firstClip = mediaDatabase.getClipArray().get(0);
      int headDuration = 0;
      int tailDuration = 0;
      // An append clip at either end is excluded from the clip count, and its length is kept fixed
      // in every total below.
      if (firstClip.isAppendClip) {
        headDuration = firstClip.duration;
        clipCount--;
      }
      MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
      if (lastClip.isAppendClip) {
        tailDuration = lastClip.duration;
        clipCount--;
      }
      final String first = appContext.getString(R.string.duration_batch_video_char) + ": ";
      final String last = "s " + appContext.getString(R.string.duration_batch_clip_char);
      int videoDuration = mediaDatabase.getTotalDuration();

      // Average length of an ordinary clip. Head and tail append clips and transitions are left
      // out. Example: 20000 ms total, 2000 ms of transitions, 1000 ms head, 1000 ms tail and 4
      // ordinary clips give (20000-2000-2000)/4 = 4000 ms.
      batchClipDuration = Math.round((float) (videoDuration - totalTransDuration - (headDuration + tailDuration))
          / clipCount);

      final TextView videoDurationTextView = (TextView) dialog
          .findViewById(R.id.tv_dialog_duration_title);
      videoDurationTextView.setText(first + SystemUtility.getTimeMinSecFormt(videoDuration) + " / "
          + NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + last);
      final SeekBar seekBarDuration = (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
      final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rg_group);
      switch (mediaDatabase.durationBatchType) {
        case 0:
          radioGroup.check(R.id.rb_0);
          break;
        case 1:
          radioGroup.check(R.id.rb_1);
          break;
      }
      final int clipCountFinal = clipCount;
      final int headDurationFinal = headDuration;
      final int tailDurationFinal = tailDuration;
      RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          switch (checkedId) {
            case R.id.rb_0:
              batchType = 0;
              int batchVideoDuration = clipCountFinal * batchClipDuration + totalTransDuration
                  + (headDurationFinal + tailDurationFinal);
              videoDurationTextView.setText(first
                  + SystemUtility.getTimeMinSecFormt(batchVideoDuration) + " / "
                  + NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + last);
              seekBarDuration.setProgress((int) ((batchClipDuration / 1000f) * 10));
              break;
            case R.id.rb_1:
              batchType = 1;
              // This mode fixes the whole video at 15000 ms and shares what is left among the
              // ordinary clips by integer division. Example: 2000 ms transitions, no head or tail,
              // 4 clips give 13000/4 = 3250 ms.
              batchClipDuration = (15000 - totalTransDuration - (headDurationFinal + tailDurationFinal)) / clipCountFinal;
              // If transitions would leave a clip under 1 s, the transitions are ignored and 15000
              // is split evenly. Example: 9000 ms transitions over 10 clips gives 600 ms, so 1500
              // ms is used. The OK handler also replaces the transitions in this case.
              if (totalTransDuration > 0 && batchClipDuration < 1000) {
                batchClipDuration = 15000 / clipCountFinal;
              }
              videoDurationTextView.setText(first + SystemUtility.getTimeMinSecFormt(15000) + " / "
                  + NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + last);
              seekBarDuration.setProgress((int) ((batchClipDuration / 1000f) * 10));
              break;
          }
        }
      };
      int progress = (int) (batchClipDuration / 1000f * 10);
      seekBarDuration.setMax(100);
      seekBarDuration.setProgress(progress);
      SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          // Touching the bar switches to the custom mode, because the fixed 15 s mode ignores the
          // bar value.
          radioGroup.check(R.id.rb_0);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // The bar counts tenths of a second up to 100, so 0 to 10 s. 0 is raised to 1, so a clip
          // is never shorter than 100 ms. Example: progress 25 gives 2500 ms.
          if (progress == 0) {
            durationProgress = progress + 1;
          } else {
            durationProgress = progress;
          }
          batchClipDuration = durationProgress * 1000 / 10;
          int batchVideoDuration = clipCountFinal * batchClipDuration + totalTransDuration
              + (headDurationFinal + tailDurationFinal);
          videoDurationTextView.setText(first
              + SystemUtility.getTimeMinSecFormt(batchVideoDuration) + " / "
              + NameCheckUtil.formatSeconds(batchClipDuration / 1000f) + last);
        }
      };

      seekBarDuration.setOnSeekBarChangeListener(onSeekBarChangeListener);
      radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

      Button btn_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
      btn_ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int batchVideoDuration;
          boolean isTransAdjust = false;
          if (batchType == 0) {
            batchVideoDuration = clipCountFinal * batchClipDuration + totalTransDuration
                + (headDurationFinal + tailDurationFinal);
            Logger.info("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
          } else {
            batchVideoDuration = 15000;
            batchClipDuration = (15000 - totalTransDuration - (headDurationFinal + tailDurationFinal)) / clipCountFinal;
            // isTransAdjust is set only when the 15 s split had to drop the transitions.
            // applyBatchDuration then gives every image clip the first transition.
            if (totalTransDuration > 0) {
              if (batchClipDuration < 1000) {
                batchClipDuration = 15000 / clipCountFinal;
                isTransAdjust = true;
              }
            }
            Logger.info("cxs", "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
          }
          applyBatchDuration(batchClipDuration, batchVideoDuration, batchType, isTransAdjust);
          mediaDatabase.durationBatchType = batchType;
          dialog.dismiss();
        }
      });
      Button btn_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
      btn_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  private void applyBatchDuration(int durationClip, int durationBatchVideo, int batchType, boolean isTransAdjust) {
    if (previewController != null && player != null) {
      // The timeline length is used first. When it reads 0, the stored total is used, which keeps
      // the music end-time check below meaningful.
      int totalDuration = (int) (previewController.getTimeline().getTotalSeconds() * 1000f);
      if (totalDuration == 0) {
        totalDuration = mediaDatabase.getTotalDuration();
      }
      ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
      if (mediaClips != null) {
        FxTransEntityNew fxTransEntityNew = null;
        if (isTransAdjust) {
          // One entity is created and shared by every adjusted clip, and the database's current
          // transition value is set to match it.
          fxTransEntityNew = new FxTransEntityNew();
          int tranId = FxResources.getTransId(0);
          fxTransEntityNew.index = 0;
          fxTransEntityNew.transId = tranId;
          mediaDatabase.setTR_CURRENT_VALUES(tranId);
        }
        for (MediaClip mediaClip : mediaClips) {
          // Only ordinary image clips take the batch length. Video clips and head or tail append
          // clips keep theirs. durationTmp is cleared on each clip that changes.
          if (!mediaClip.isAppendClip && mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
            mediaClip.duration = durationClip;
            mediaClip.durationTmp = 0;
            mediaDatabase.isUpDurtion = true;
            if (isTransAdjust) {
              mediaClip.fxTransEntityNew = fxTransEntityNew;
            }
          }
        }
      }
      //绑定 无缝循环 选择模板后 需要修改音乐
      if (mediaDatabase.getFxThemeU3DEntity() != null
        && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
        && mediaDatabase.getSoundList() != null
        && mediaDatabase.getSoundList().size() == 1
        && !mediaDatabase.getSoundList().get(0).isCamera
        && mediaDatabase.getSoundList().get(0).isTheme
        && mediaDatabase.getSoundList().get(0).gVideoEndTime >= (totalDuration - 150)) {
        mediaDatabase.getSoundList().get(0).gVideoEndTime = durationBatchVideo;
      }
      // After a batch change the default sound is no longer applied automatically. Playback
      // restarts from the beginning at the trim start of the first clip.
      allowDefaultSound = false;
      player.setRenderTime(0);
      player.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
      Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
      Message msg = new Message();
      // What 8 asks uiHandler to rebuild playback from the changed database. The draft is saved
      // afterwards, off the UI thread.
      msg.what = 8;
      uiHandler.sendMessage(msg);
      saveMediaDatabase();
    }
  }

  public void showPurchase4kDialog() {
    Logger.info("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
    String buyText = getString(R.string.setting_purchase);
    Dialog tipsDialog = DialogUtils.showTipsDialogWithKeyAndDismiss(this,
            getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content),
            true, false, new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                Logger.info("cxs", "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                VideoEditorApplication.openPurchasePage(appContext,
                    "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
              }
            }, new View.OnClickListener() {

              @Override
              public void onClick(View view) {
                VideoEditorApplication.dismissPurchaseDialog(EditorActivity.this);
              }
            }, new DialogInterface.OnKeyListener() {
              @Override
              public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                VideoEditorApplication.dismissPurchaseDialog(EditorActivity.this);
                return false;
              }
            }, false);
    Button buyBtn = (Button) tipsDialog.findViewById(R.id.bt_dialog_ok);
    buyBtn.setText(buyText);
    Button cancelBtn = (Button) tipsDialog.findViewById(R.id.bt_dialog_cancel);
    cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
  }

  @Override
  public void onDownloadRequested(Object mItem) {
    final DownloadTask task = (DownloadTask) mItem;
    if (task != null) {
      // Download progress is divided by 10 before it is posted. materialID must parse as an
      // integer, or parseInt throws NumberFormatException.
      int process = task.getProgress() / 10;
      final Message msg = delayedHandler.obtainMessage();
      msg.getData().putInt("materialID", Integer.parseInt(task.materialID));
      msg.getData().putInt("process", process);
      msg.what = 5;
      delayedHandler.sendMessage(msg);
    }
  }

  @Override
  public synchronized void onDownloadFailed(Exception e, String msg, Object mItem) {
    DownloadTask task = (DownloadTask) mItem;
    if (task != null) {
      // State 6 marks the task as failed. The task and the message go to delayedHandler as what 3
      // for the UI.
      task.state = 6;
      Bundle bundle = new Bundle();
      bundle.putString("msg", msg);
      bundle.putSerializable("item", task);
      Message message = Message.obtain();
      message.setData(bundle);
      message.what = 3;
      delayedHandler.sendMessage(message);
    }
  }
}
