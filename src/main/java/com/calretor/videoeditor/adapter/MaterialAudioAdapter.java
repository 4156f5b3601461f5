/*
 * Shows a list of downloadable sound materials and drives their preview and download. getView
 * binds each MaterialItem2 to a recycled row and picks the row's buttons and icons from the
 * download state stored per material id in the application's material map and task list. Clicking
 * a row stops the preview at selectedPosition and starts a new AudioPlayTask. The shared onClick
 * for download buttons copies the clicked row's ViewHolder into the holder field, then shows a
 * purchase dialog, pauses, resumes, or starts a worker thread that posts message 1 to
 * downloadHandler. The handler calls downloadMaterial on its own thread with that same holder
 * field, so it acts on whichever row was clicked most recently.
 */
package com.calretor.videoeditor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.audio.AudioPlayTask;
import com.calretor.videoeditor.download.SoundsHistoryDao;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.materialdownload.DownloadManager;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DialogUtils;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.NetworkUtil;
import com.calretor.videoeditor.view.ProgressPieView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.xvideo.videoeditor.database.ConfigServer;

public class MaterialAudioAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Each time a new-tag badge is dismissed by a preview or a download click, the item is passed
     * to save and its isNew flag is then set to 0.
     */
    private SoundsHistoryDao tracker;
    private Dialog dialog;
    private ArrayList<MaterialItem2> items;
    /**
     * Preview tasks keyed by item, so a recycled row can give the current task its views in
     * getView and stopPlaying can find the task for selectedPosition; a new preview replaces the
     * entry for its item, and no code here removes entries.
     */
    private Map<MaterialItem2, AudioPlayTask> playTasks;
    private Context context;
    private OnDownloadClickListener listener;
    private LayoutInflater inflater;
    /**
     * When this is 0, downloaded rows show the finish icon and clicks on the state icon do
     * nothing; any other value shows the add icon and passes state icon clicks to listener.
     */
    private int mode;
    /**
     * Position of the last previewed row, starting at -1 so that stopPlaying does nothing before
     * the first preview.
     */
    private int selectedPosition = -1;
    /**
     * Holder of the most recent download-button click. onClick writes it, and the worker threads
     * and downloadHandler read it later, so a second click before the message arrives changes
     * which row the handler updates.
     */
    private ViewHolder holder;
    private Boolean fromPush = false;
    /**
     * The query parameters are appended with a leading ampersand directly after the question mark
     * ending this prefix.
     */
    private String baseUrl;
    /**
     * The Handler is bound to the looper of the thread that creates the adapter. Worker threads
     * post what=1 here so that downloadMaterial and the row view changes run on that thread and
     * not on the worker.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Logger.debug("MaterialAudioAdapterNew", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    Logger.debug("MaterialAudioAdapterNew", "holder1.state" + holder.state);
                    // The stored holder.state (0 for a new download, 4 for an update) goes into
                    // the DownloadTask, and a missing oldVerCode reads as 0. Only when the start
                    // succeeds does the row switch to a progress pie at 0; on failure the row
                    // keeps its previous look and state.
                    if (downloadMaterial(holder.item,  holder.item.getMaterialName(),  holder.state,
                            msg.getData().getInt("oldVerCode",0))) {
                        if (fromPush) {
                            //Push上Material下载
                            Logger.event("cxs", context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        holder.state = 1;
                        holder.stateView.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(0);
                    }
                    break;
            }
        }
    };

    /**
     * The zone URL is read once here, so every download URL this adapter builds uses the zone that
     * was current at construction.
     */
    public MaterialAudioAdapter(Context context, Boolean fromPush, int mode, SoundsHistoryDao tracker, OnDownloadClickListener listener) {
        super();
        this.context = context;
        this.mode = mode;
        this.tracker = tracker;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
        this.items = new ArrayList<MaterialItem2>();
        baseUrl = ConfigServer.getZoneUrl() + "/soundClient/downloadMaterial.htm?";
        this.fromPush = fromPush;
        this.playTasks = new HashMap<MaterialItem2, AudioPlayTask>();
    }

    /**
     * Stops only the task stored for the item at selectedPosition. A position that is now out of
     * range, for example after clearItems, is ignored and selectedPosition keeps its value.
     */
    public void stopPlaying() {
        if (selectedPosition < 0) {
            return;
        }
        if (selectedPosition >= 0 && selectedPosition < getCount()) {
            MaterialItem2 item = getMaterialItem(selectedPosition);
            AudioPlayTask task = playTasks.get(item);
            if (task != null) {
                task.stop();
            }
        }
    }

    /**
     * Null or empty lists are ignored. Passing notify as false lets a caller add several batches
     * and refresh the list once.
     */
    public void addMaterials(ArrayList<MaterialItem2> materialLst, boolean notify) {
        if (materialLst != null && materialLst.size() > 0) {
            items.addAll(materialLst);
            Logger.debug("MaterialAudioAdapterNew", "setList() materialLst.size()" + items.size());

            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * When items already exists, the given list is appended and the view refreshed. Only when
     * items is null does the adapter keep the caller's list object itself, so later additions
     * would change that list.
     */
    public void setMaterials(ArrayList<MaterialItem2> materialLst) {
        if (materialLst != null) {
            if (items == null) {
                items = materialLst;
                notifyDataSetChanged();
            } else {
                items.addAll(materialLst);
                Logger.debug("MaterialAudioAdapterNew", "setList() materialLst.size()" + items.size());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * No notifyDataSetChanged here, so the caller has to refresh the list view before it next
     * requests rows, or getView may index past the end.
     */
    public void clearItems() {
        items.clear();
    }


    @Override
    public int getCount() {
        return  items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMaterialItem(position);
    }

    /**
     * A position outside 0 to getCount()-1 throws IndexOutOfBoundsException from the list.
     */
    public MaterialItem2 getMaterialItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not tied to materials and would shift if items
        // were inserted ahead.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View rowView;
        final MaterialItem2 item = getMaterialItem(position);
        // This local holder hides the field of the same name, so binding a row never changes the
        // holder that downloadHandler uses.
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its download button and state
        // icon start with the adapter as listener, and the state icon listener is replaced further
        // down on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.material_listview_audio, parent, false);
            holder.itemContainer = (FrameLayout) rowView.findViewById(R.id.fl_material_material_item);
            holder.iconView = (ImageView) rowView.findViewById(R.id.iv_sound_icon);
            holder.playIconView = (ImageView) rowView.findViewById(R.id.iv_sound_play_icon);
            holder.nameView = (TextView) rowView.findViewById(R.id.tv_name_material_item);
            holder.downloadButton = (Button) rowView.findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setOnClickListener(this);
            holder.stateView = (ImageView) rowView.findViewById(R.id.iv_download_state_material_item);
            holder.stateView.setOnClickListener(this);
            holder.newTagView = (ImageView) rowView.findViewById(R.id.iv_new_material_item);
            holder.progressView = (ProgressPieView) rowView.findViewById(R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);

            holder.adContainer = (FrameLayout) rowView.findViewById(R.id.fl_ad_material_item);
            holder.adLayout = (RelativeLayout) rowView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) rowView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adName = (TextView) rowView.findViewById(R.id.tv_ad_name_material_item);
            holder.adDescription = (TextView) rowView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adActionButton = (Button) rowView.findViewById(R.id.btn_ad_action_material_item);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }
        // A null item skips all binding, and the row keeps whatever content its recycled holder
        // last showed.
        if (item != null) {
            // Ad type 1 hides the material content. Any other type shows the content and hides the
            // ad container.
            if (item.getAdType() == 1) {
                holder.itemContainer.setVisibility(View.GONE);
            } else {
                holder.itemContainer.setVisibility(View.VISIBLE);
                holder.adContainer.setVisibility(View.GONE);
            }

            holder.nameView.setText(item.getMaterialName());
            holder.imageUrl = item.getMaterialIcon();
            //MaterialItem2 new
            if (item.getIsPro() == 1) {
                holder.newTagView.setImageResource(R.drawable.bg_store_pro);
                holder.newTagView.setVisibility(View.VISIBLE);
            } else if (item.getIsNew() == 1) {
                holder.newTagView.setImageResource(R.drawable.bg_store_newtip);
                holder.newTagView.setVisibility(View.VISIBLE);
            } else {
                holder.newTagView.setVisibility(View.GONE);
            }
            // Reset because the holder may come from a recycled row that had another state; each
            // case below then sets the state it needs.
            holder.state = 0;
            int i;
            //判断是否有本地记录
            if (VideoEditorApplication.getInstance().getMaterialMap().get("" + item.getId()) != null) {
                i = VideoEditorApplication.getInstance().getMaterialMap().get("" + item.getId());
                Logger.debug("MaterialAudioAdapterNew", "not null   getMaterial_name" + item.getMaterialName() + ";   material_id" + item.getId() + ";  i" + i);
            } else {
                i = 0;
                Logger.debug("MaterialAudioAdapterNew", "null   getMaterial_name" + item.getMaterialName() + ";   material_id" + item.getId() + ";  i" + i);
            }
            switch (i) {
                /**0：未下载	下载按钮
                 * 1：下载中		暂停按钮
                 * 2：已下载		应用按钮
                 * 3：已应用		已应用按钮
                 * 4：更新		更新按钮
                 * 5：已暂停		下载按钮
                 * 6：等待下载
                 * */
                case 0:
                    //0：未下载
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setImageResource(R.drawable.ic_store_download);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1:
                    //判断全局变量，是否在等待下载,显示不同icon
                    if (VideoEditorApplication.getInstance().getTaskList().get("" + item.getId()) == null || VideoEditorApplication.getInstance().getTaskList().get("" + item.getId()).state != 6) {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.stateView.setVisibility(View.GONE);
                        holder.state = 1;
                        holder.progressView.setVisibility(View.VISIBLE);
                        DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + item.getId());
                        // A missing task, or one whose fileSize is 0, shows 0 percent; this also
                        // prevents dividing by zero below.
                        if (siteInfoBean == null || (siteInfoBean != null && siteInfoBean.fileSize == 0)) {
                            holder.progressView.setProgress(0);
                        } else {
                            // 设置进度条 进度
                            File f = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                            long currentFileSize;
                            // The length of the file on disk takes precedence, and the stored
                            // downloadLength is used only when the file does not exist yet.
                            if (f.exists()) {
                                currentFileSize = f.length();
                            } else {
                                currentFileSize = siteInfoBean.downloadLength;
                            }
                            // Computed in tenths of a percent and truncated twice. Example: 530 of
                            // 2048 bytes gives 0.2588 × 1000 = 258.8, floor 258, and 258 / 10 = 25
                            // percent.
                            int i1 = (int) Math.floor(((float) currentFileSize / siteInfoBean.fileSize) * 1000);
                            holder.progressView.setProgress(i1 / 10);
                        }
                    } else {
                        Logger.debug("MaterialAudioAdapterNew", "taskList state=6");
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.stateView.setImageResource(R.drawable.ic_store_pause);
                    }
                    break;
                // The add icon set first is immediately overwritten by the mode-dependent choice
                // below.
                case 2:
                    holder.state = 2;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setImageResource(R.drawable.ic_store_add);
                    holder.progressView.setVisibility(View.GONE);
                    if (mode == 0) {
                        holder.stateView.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder.stateView.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
                case 4:
                    holder.state = 4;
                    holder.progressView.setVisibility(View.GONE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setImageResource(R.drawable.ic_store_download);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setImageResource(R.drawable.ic_store_pause);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.state = 5;
                    holder.progressView.setVisibility(View.GONE);
                    break;
                // Codes 3, 6 and any unknown value get the applied look with no download button
                // and holder.state 3.
                case 3:
                default:
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setImageResource(R.drawable.ic_store_add);
                    if (mode == 0) {
                        holder.stateView.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder.stateView.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
            }

            // The download button's tag holds this holder so onClick can get the row's item and
            // state. The other views get tags containing the material id.
            holder.item = item;
            holder.position = position;
            holder.downloadButton.setTag(holder);
            holder.stateView.setTag("play" + item.getId());
            holder.newTagView.setTag("new_material" + item.getId());
            holder.progressView.setTag("process" + item.getId());
            rowView.setTag(holder);
        }

        // The listener captures the item of this bind, so a recycled row acts on its current item.
        // The view is disabled only while the listener call runs and is enabled again right after
        // it returns.
        holder.stateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mode != 0) {
                    v.setEnabled(false);
                    if (listener != null) {
                        listener.onDownloadClick(MaterialAudioAdapter.this, item);
                    }
                    v.setEnabled(true);
                }
            }
        });

        // The play icon starts hidden on every bind. If a preview task exists for this item, it is
        // given this row's icons, so a recycled row shows that task on the correct views.
        holder.playIconView.setVisibility(View.GONE);
        AudioPlayTask task = playTasks.get(item);
        holder.playIconView.setTag(task);
        if (task != null) {
            task.setViews(holder.playIconView, holder.iconView);
        }

        final ImageView playIconView = holder.playIconView;
        final ImageView soundIconView = holder.iconView;
        final ImageView newTag = holder.newTagView;
        // A row click stops the previous preview, records the new position and starts a fresh task
        // on SERIAL_EXECUTOR, so the task starts only after earlier tasks on that executor have
        // finished. The new task replaces any older task for the same item in playTasks.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Sound试听
                Logger.event("cxs", context, "CLICK_AUDIO_PLAY");
                stopPlaying();

                selectedPosition = position;
                v.setEnabled(false);

                AudioPlayTask task = new AudioPlayTask(context, item, rowView, playIconView, soundIconView);
                playTasks.put(item, task);
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");

                // Hearing a preview counts as seeing the material: the new badge is hidden, the
                // item is saved to tracker and its isNew flag is cleared.
                if (newTag.getVisibility() == View.VISIBLE) {
                    newTag.setVisibility(View.GONE);
                    tracker.save(item);
                    item.setIsNew(0);
                }

            }
        });


        return rowView;
    }

    @Override
    public void onClick(View v) {
        // Only the download button is handled here; any other view id falls through to the default
        // case and does nothing.
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                holder = (ViewHolder) v.getTag();
                //Pro素材未解锁时弹出购买对话框
                if (!AppPreferences.isShareUnlocked(context) && holder.item.getIsPro() == 1 && !VideoEditorApplication.isProVersion() && (holder.state == 0 || holder.state == 4)) {
                    Logger.event("cxs", context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                    dialog = DialogUtils.createDialog(context, 1, holder.item.getMaterialType());
                    dialog.show();
                    break;
                }
                //MaterialItem分享解锁,可以直接下载
                if (AppPreferences.isShareUnlocked(context) && holder.item.getIsPro() == 1 && !VideoEditorApplication.isProVersion()) {
                    Logger.event("cxs", context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                }

                if (holder.newTagView.getVisibility() == View.VISIBLE) {
                    holder.newTagView.setVisibility(View.GONE);
                    tracker.save(holder.item);
                    holder.item.setIsNew(0);
                }

                if (VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId()) != null) {
                    Logger.debug("MaterialAudioAdapterNew", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId()).state);
                }

                // A task that is waiting (6) restarts directly from its existing DownloadTask,
                // with no new URL, unless the row shows applied (3). This branch writes the map
                // using the task's own materialID, while the other branches use the item id as a
                // string.
                if (VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId()) != null && VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId()).state == 6 && holder.state != 3) {
                    Logger.debug("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.item.getId());
                    Logger.debug("MaterialAudioAdapterNew", "holder1.state" + holder.state);
                    Logger.debug("MaterialAudioAdapterNew", "state == 6");
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId());
                        VideoEditorApplication.getInstance().getMaterialMap().put(siteInfoBean.materialID, 1);
                        DownloadManager.startDownload(siteInfoBean, context);
                        holder.state = 1;
                        holder.stateView.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(siteInfoBean.getProgress());
                    } else {
                        ToastUtil.show(R.string.network_connect_error, -1, 0);
                    }
                } else {
                    // A new download starts a worker thread that builds the URL with verCode=0 and
                    // posts what=1. downloadMaterial then builds an equal URL itself, so
                    // holder.downloadUrl is stored but not read by that path.
                    if (holder.state == 0) {

                        if (NetworkUtil.isNetworkAvailable(context)) {

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        holder.downloadUrl = baseUrl + "&lang=" + DeviceInfo.getLanguageCode() + "&osType=1&materialId=" + holder.item.getId() + "&verCode=0&newVerCode=" + holder.item.getVerCode();
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("oldVerCode", 0);
                                        msg.setData(bundle);
                                        downloadHandler.sendMessage(msg);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();


                        } else {
                            ToastUtil.show(R.string.network_bad, -1, 0);
                        }
                    } else if (holder.state == 4) {//更新

                        if (NetworkUtil.isNetworkAvailable(context)) {
                            Logger.debug("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.item.getId());
                            // For an update, the old version comes from the stored task record, or
                            // 0 if there is none, so both the installed and the new version go to
                            // the server. oldVerCode is assigned exactly once on every path, which
                            // lets the Runnable capture it.
                            DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getDownloader().taskDao.queryByMaterialId(holder.item.getId());
                            int oldVerCode;
                            if (siteInfoBean != null) {
                                oldVerCode = siteInfoBean.materialVerCode;
                            } else {
                                oldVerCode = 0;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        holder.downloadUrl = baseUrl + "&lang=" + DeviceInfo.getLanguageCode() + "&osType=1&materialId=" + holder.item.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + holder.item.getVerCode();
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("oldVerCode", oldVerCode);
                                        msg.setData(bundle);

                                        downloadHandler.sendMessage(msg);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            ToastUtil.show(R.string.network_bad, -1, 0);
                        }

                    } else if (holder.state == 1) {//下载中，置String为暂停，并保存当前进度
                        Logger.debug("MaterialAudioAdapterNew", "设置holder1.state = 5");
                        Logger.debug("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.item.getId());
                        holder.state = 5;
                        holder.progressView.setVisibility(View.GONE);
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setImageResource(R.drawable.ic_store_pause);
                        DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId());
                        Logger.debug("MaterialAudioAdapterNew", "siteInfoBean" + siteInfoBean);
                        if (siteInfoBean != null) {
                            Logger.debug("MaterialAudioAdapterNew", "siteInfoBean.materialID " + siteInfoBean.materialID);
                            Logger.debug("MaterialAudioAdapterNew", "siteInfoBean.state " + siteInfoBean.state);
                            VideoEditorApplication.getInstance().getDownloader().pauseDownload(siteInfoBean);
                        }
                        VideoEditorApplication.getInstance().getMaterialMap().put("" + holder.item.getId(), 5);
                    } else if (holder.state == 5) {//已暂停，继续下载

                        if (NetworkUtil.isNetworkAvailable(context)) {
                            if (VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId()) != null) {
                                holder.state = 1;
                                DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId());
                                holder.stateView.setVisibility(View.GONE);
                                holder.progressView.setVisibility(View.VISIBLE);
                                holder.progressView.setProgress(siteInfoBean.getProgress());
                                VideoEditorApplication.getInstance().getMaterialMap().put("" + holder.item.getId(), 1);
                                DownloadManager.startDownload(siteInfoBean, context);
                                break;
                            }
                        } else {
                            ToastUtil.show(R.string.network_connect_error, -1, 0);
                        }

                    } else if (holder.state == 2) {
                        holder.state = 2;
                        //Sound下载
                        Logger.event("cxs", context, "DOWNLOAD_AUDIO_SUCCESS");


                    } else if (holder.state == 3) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a DownloadTask from the item's fields and passes it to DownloadManager. It returns
     * true only when element 1 of the returned status array equals "0". If the JSON of the item
     * list is null or blank, it shows a toast and returns false before any download starts.
     */
    private boolean downloadMaterial(MaterialItem2 item, String downLoadKey, int state, int oldVerCode) {
        boolean startSuc = false;
        String downloadUrl = baseUrl + "&lang=" + DeviceInfo.getLanguageCode() + "&osType=1&materialId=" + item.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + item.getVerCode();

        String materialID = "" + item.getId();
        String materialName = item.getMaterialName();
        String materialIconName = item.getMaterialIcon();
        int verCode = oldVerCode;
        int newVerCode = item.getVerCode();
        double price = item.getPrice();

        String fileNmae = item.getFileName();
        String filePath = item.getFilePath();
        String md5 = item.getMd5();
        int fileSize = item.getIsNew();
        String materialDescription = item.getMaterialDescription();
        int updateOrder = item.getUpdateOrder();

        Gson gson = new Gson();
        String itemList = gson.toJson(item.getItemList());
        Logger.info("MaterialAudioAdapterNew", "itemList为" + itemList);
        if (itemList == null || itemList.trim().length() <= 0) {
            ToastUtil.show(R.string.download_fail_try_again, -1, 0);
            return startSuc;
        }
        // The row state is stored in the task, and the final argument is "supdate" only for an
        // update (state 4); otherwise it is empty.
        DownloadTask downloadTask = new DownloadTask(0, "", downloadUrl, AppConfig.getMaterialStoragePath(), materialID, 0, materialName, materialIconName, ""
                + item.getId(), item.getMaterialCategory(), item.getMaterialType(), verCode, newVerCode, price, fileNmae, filePath, md5, fileSize, materialDescription, updateOrder,
                itemList, item.getMaterialSort(), state, 1, null, null, null, state == 4 ? "supdate" : "");
        String[] resultStatus = DownloadManager.startDownload(downloadTask, context);

        // A null or any non-"0" status at index 1 leaves startSuc false, which tells
        // downloadHandler to keep the row unchanged.
        if (resultStatus[1] == null || !resultStatus[1].equals("0")) {
        } else {
            startSuc = true;
        }
        return startSuc;
    }


    /**
     * One per inflated row, kept as the row tag. state holds the same codes as the material map
     * for the item bound to this row; onClick and downloadHandler change it without another call
     * to getView.
     */
    public class ViewHolder {
        public int position;
        public MaterialItem2 item;
        public FrameLayout itemContainer;
        public ImageView iconView;
        public ImageView playIconView;
        public TextView nameView;
        public Button downloadButton;
        public ImageView stateView;
        public ImageView newTagView;
        public ProgressPieView progressView;
        public String imageUrl;
        public int state = 0;
        public String downloadUrl;
        public FrameLayout adContainer;
        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adName;
        public TextView adDescription;
        public Button adActionButton;

    }


    /**
     * Called from a state icon click only when mode is not 0, with this adapter and the item bound
     * to the row at that time.
     */
    public static interface OnDownloadClickListener {

        void onDownloadClick(MaterialAudioAdapter adapter, MaterialItem2 item);
    }

}
