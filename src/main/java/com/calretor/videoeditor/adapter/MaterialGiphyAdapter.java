/*
 * Binds a grid of GIF materials to square cells and picks each cell's download controls from a
 * local task map and the application-wide material map. Taps become a download start, pause or
 * resume, or in mode 1 return a GIF path to the calling activity. updateMaterials supplies the
 * list and the task map. getView stores a holder in each tappable view's tag so onClick can load
 * it into clickedHolder. For a new or updated download, handleDownloadClick posts a message from a
 * background thread to handler, which calls isMaterialAvailable and switches the cell to
 * downloading once the download manager accepts the task.
 */
package com.calretor.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.download.MaterialThemeDao;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.MaterialItem;
import com.calretor.videoeditor.entity.MaterialList;
import com.calretor.videoeditor.materialdownload.DownloadManager;
import com.calretor.videoeditor.tool.DensityUtil;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.AdLoader;
import com.calretor.videoeditor.util.NetworkUtil;
import com.calretor.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.calretor.videoeditor.view.ProgressPieView;

import java.util.Hashtable;

import org.xvideo.videoeditor.database.ConfigServer;

public class MaterialGiphyAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * LayoutInflater
     */
    private LayoutInflater inflater;
    private MaterialList materials;
    /**
     * 0 shows a finish icon on downloaded cells; any other value shows an add icon. Only 1 makes
     * the state icon return the GIF to the caller.
     */
    private int mode = 0;
    /**
     * Keyed by material id; getView reads a task's state from here before consulting the
     * application's material map.
     */
    private Hashtable<String, DownloadTask> taskMap = new Hashtable<String, DownloadTask>();

    private DisplayImageOptions imageOptions;

    private String downloadUrl;

    private SuperHeaderGridview gridView;

    /**
     * Holder of the most recently tapped cell. handler reads it when its message arrives, so the
     * update lands on whichever cell was tapped last at that moment.
     */
    private MaterialGiphyViewHolder clickedHolder;

    /**
     * Only decides whether a push-origin event is logged when a download starts.
     */
    private Boolean fromPush = false;

    private final MaterialThemeDao callback;

    /**
     * The inflater is taken from the argument, else built from the context, else built from the
     * application instance, so a null inflater and a null context still yield one.
     */
    public MaterialGiphyAdapter(LayoutInflater inflater, Context context, int mode,
                                SuperHeaderGridview gridview, Boolean fromPush, MaterialThemeDao callback) {
        this.context = context;
        this.mode = mode;
        this.gridView = gridview;
        if (inflater != null) {
            this.inflater = inflater;
        } else if (context != null) {
            this.inflater = LayoutInflater.from(context);
        } else {// 实例化layout
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        imageOptions = AdLoader.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        // Built once from the zone URL plus the download path and a trailing query mark.
        downloadUrl = ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?";
        this.fromPush = fromPush;
        this.callback = callback;
    }

    /**
     * A null or empty list is ignored, so the grid keeps showing the previous materials; a null
     * task map keeps the old map while a new list is still applied.
     */
    public void updateMaterials(MaterialList materials, Hashtable<String, DownloadTask> taskMap, boolean needNotifyChange) {
        if (materials != null && materials.getItems().size() > 0) {
            this.materials = materials;
            if (taskMap != null) {
                this.taskMap = taskMap;
            }
            if (needNotifyChange) {
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        if (this.materials != null) {
            return this.materials.getItems().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Throws if no list has been set; the list view calls it only for positions below
        // getCount, which is 0 in that case.
        return this.materials.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialItem item = (MaterialItem) getItem(position);
        MaterialGiphyViewHolder holder;
        if (convertView == null) {
            holder = new MaterialGiphyViewHolder();
            convertView = inflater.inflate(R.layout.material_giphy_listview_item, parent, false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.itemRoot = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setOnClickListener(this);
            holder.stateView = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            holder.stateView.setOnClickListener(this);
            holder.progressView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);
            //计算布局
            int devideWidth = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dip2px(context, 30f)) / 3;
            AbsListView.LayoutParams rl = new AbsListView.LayoutParams(devideWidth, devideWidth);
            holder.itemLayout.setLayoutParams(rl);
            convertView.setTag(holder);
        } else {
            holder = (MaterialGiphyViewHolder) convertView.getTag();
        }
        //更新布局代码
        if (item != null) {
            Logger.debug("MaterialGiphyAdapter", item.getImages().getPreview().getUrl());
            VideoEditorApplication.getInstance().displayImage(item.getImages().getPreview().getUrl(), holder.coverView, imageOptions);
            // Reset first because a recycled holder still carries the previous item's state.
            holder.state = MaterialGiphyViewHolder.UNDOWNLOAD;
            String materialId = item.getId();
            DownloadTask dt = null;
            int state = 0;
            //如果本地存在下载记录，那么拿下载记录的状态
            if (taskMap.get(materialId + "") != null) {
                dt = taskMap.get(item.getId());
                state = dt.state;
            }
            //拿下载列表中的状态，从数字来判断，这个是强制转换
            if (VideoEditorApplication.getInstance().getMaterialMap().get(materialId + "") != null) {
                Logger.debug("MaterialGiphyAdapter", "getMaterialMap==" + state + "==" + position);
                if (state == 0) {
                    state = 7;
                }
                Logger.debug("MaterialGiphyAdapter", "getMaterialMap" + state);
            }
            //判断状态
            switch (state) {
                case 0:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setImageResource(R.drawable.ic_store_download);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = MaterialGiphyViewHolder.UNDOWNLOAD;
                    break;
                case 1:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.stateView.setImageResource(R.drawable.ic_store_pause);
                    holder.state = MaterialGiphyViewHolder.DOWNLOADING;
                    break;
                case 3:
                    holder.state = MaterialGiphyViewHolder.DOWNLOAD_FINISH;
                    holder.stateView.setVisibility(View.VISIBLE);
                    if (mode == 0) {
                        holder.stateView.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder.stateView.setImageResource(R.drawable.ic_store_add);
                    }
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    break;
                case 7:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateView.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    Logger.debug("MaterialGiphyAdapter", "777==" + position);
                    // The shared map stores 5 for a paused material, so the holder becomes
                    // DOWNLOAD_PAUSE only for that value and DOWNLOADING for anything else.
                    holder.state = Integer.valueOf(MaterialGiphyViewHolder.DOWNLOAD_PAUSE).equals(VideoEditorApplication.getInstance().getMaterialMap().get(materialId + ""))
                            ? MaterialGiphyViewHolder.DOWNLOAD_PAUSE : MaterialGiphyViewHolder.DOWNLOADING;
                    break;
                default:
                    Logger.debug("MaterialGiphyAdapter", "default==" + position);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setImageResource(R.drawable.ic_store_download);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = MaterialGiphyViewHolder.UNDOWNLOAD;
                    break;
            }

            // These tags let onClick recover the holder from the tapped view. The pie gets a
            // per-material string tag, e.g. id "abc" gives "processabc".
            holder.item = item;
            holder.position = position;
            holder.coverView.setTag(holder);
            holder.downloadButton.setTag(holder);
            holder.stateView.setTag(holder);
            holder.progressView.setTag("process" + item.getId());
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                clickedHolder = (MaterialGiphyViewHolder) v.getTag();
                handleDownloadClick();
                break;
            case R.id.iv_download_state_material_item:
                clickedHolder = (MaterialGiphyViewHolder) v.getTag();
                if (mode == 1) {
                    Intent intent = new Intent();
                    // The GIF file path is the Giphy directory plus the id plus ".gif", matching
                    // the save path used by isMaterialAvailable.
                    intent.putExtra("gif_path", AppConfig.getGiphyPath() + clickedHolder.item.getId() + ".gif");
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Branches on clickedHolder.state, except that a task in the application task list with state
     * 6 that is not finished is restarted directly, whatever the holder shows.
     */
    private void handleDownloadClick() {
        if (VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.item.getId() + "") != null) {
            Logger.info("MaterialGiphyAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.item.getId() + "").state);
        }

        if (VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.item.getId() + "") != null && VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.item.getId() + "").state == 6 && clickedHolder.state != MaterialGiphyViewHolder.DOWNLOAD_FINISH) {
            Logger.info("MaterialGiphyAdapter", "holder1.item.getId()" + clickedHolder.item.getId());
            Logger.info("MaterialGiphyAdapter", "holder1.state" + clickedHolder.state);
            Logger.info("MaterialGiphyAdapter", "state == 6");
            if (NetworkUtil.isNetworkAvailable(context)) {
                DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.item.getId() + "");
                // Marking the material as 1 before starting lets a later getView draw the cell as
                // in progress.
                VideoEditorApplication.getInstance().getMaterialMap().put(siteInfoBean.materialGiphyId, 1);
                DownloadManager.startDownload(siteInfoBean, context);
                clickedHolder.state = MaterialGiphyViewHolder.DOWNLOADING;
                clickedHolder.stateView.setVisibility(View.GONE);
                clickedHolder.progressView.setVisibility(View.VISIBLE);
                clickedHolder.progressView.setProgress(siteInfoBean.getProgress());
            } else {
                ToastUtil.show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
            }
        } else if (clickedHolder.state == MaterialGiphyViewHolder.UNDOWNLOAD) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                // The thread only posts a message, so the actual start runs on the handler's
                // thread, which is where the cell views are touched.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            //如果本地记录没有，那么就传为0
                            bundle.putInt("oldVerCode", 0);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtil.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else if (clickedHolder.state == MaterialGiphyViewHolder.DOWNLOAD_UPDATE) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                Logger.info("MaterialGiphyAdapter", "holder1.item.getId()" + clickedHolder.item.getId());
                DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getDownloader().taskDao.queryByGiphyId(clickedHolder.item.getId());
                final int oldVerCode = siteInfoBean != null ? siteInfoBean.materialVerCode : 0;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            //如果本地记录有，那么就传为本地的信息
                            bundle.putInt("oldVerCode", oldVerCode);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtil.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            }
        } else if (clickedHolder.state == MaterialGiphyViewHolder.DOWNLOADING) {
            Logger.info("MaterialGiphyAdapter", "设置holder1.state = 5");
            Logger.info("MaterialGiphyAdapter", "holder1.item.getId()" + clickedHolder.item.getId());
            clickedHolder.state = MaterialGiphyViewHolder.DOWNLOAD_PAUSE;
            clickedHolder.progressView.setVisibility(View.GONE);
            clickedHolder.stateView.setVisibility(View.VISIBLE);
            clickedHolder.stateView.setImageResource(R.drawable.ic_store_pause);
            DownloadTask siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.item.getId() + "");
            if (siteInfoBean != null) {
                Logger.info("MaterialGiphyAdapter", "siteInfoBean.materialGiphyId " + siteInfoBean.materialGiphyId);
                Logger.info("MaterialGiphyAdapter", "siteInfoBean.state " + siteInfoBean.state);
            }
            VideoEditorApplication.getInstance().getDownloader().pauseDownload(siteInfoBean);
            VideoEditorApplication.getInstance().getMaterialMap().put(clickedHolder.item.getId(), 5);
        } else if (clickedHolder.state == MaterialGiphyViewHolder.DOWNLOAD_PAUSE) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                DownloadTask siteInfoBean = null;
                if (VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.item.getId() + "") != null) {
                    clickedHolder.state = MaterialGiphyViewHolder.DOWNLOADING;
                    siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.item.getId() + "");
                    clickedHolder.stateView.setVisibility(View.GONE);
                    clickedHolder.progressView.setVisibility(View.VISIBLE);
                    clickedHolder.progressView.setProgress(siteInfoBean.getProgress());
                    VideoEditorApplication.getInstance().getMaterialMap().put(clickedHolder.item.getId() + "", 1);
                    DownloadManager.startDownload(siteInfoBean, context);
                }
            } else {
                ToastUtil.show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
            }
        } else if (clickedHolder.state == MaterialGiphyViewHolder.DOWNLOAD_ERROR) {
            clickedHolder.state = MaterialGiphyViewHolder.DOWNLOAD_ERROR;
        } else if (clickedHolder.state == MaterialGiphyViewHolder.DOWNLOAD_FINISH) {
        }
    }

    /**
     * Created on the thread that builds the adapter, so handleMessage runs there and may update
     * the clicked cell's views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Logger.info("MaterialGiphyAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    Logger.info("MaterialGiphyAdapter", "holder1.state" + clickedHolder.state);
                    //判断素材是否可以下载
                    if (isMaterialAvailable(clickedHolder.item)) {
                        if (fromPush) {
                            Logger.event("cxs", context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        clickedHolder.state = MaterialGiphyViewHolder.DOWNLOADING;
                        clickedHolder.stateView.setVisibility(View.GONE);
                        clickedHolder.progressView.setVisibility(View.VISIBLE);
                        clickedHolder.progressView.setProgress(0);

                    }

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Removes a stored record whose save path is empty, so the download is not blocked by a stale
     * entry. It then builds a new task from the item's original image and starts it. The result is
     * true only when the second returned value is exactly "0".
     */
    private boolean isMaterialAvailable(MaterialItem item) {
        //本地记录的路径为空时，删除这条记录
        if (!TextUtils.isEmpty(item.getId())) {
            DownloadTask dt = VideoEditorApplication.getInstance().getDownloader().taskDao.queryByGiphyId(item.getId());
            if (dt != null && TextUtils.isEmpty(dt.getSavePath())) {
                VideoEditorApplication.getInstance().getDownloader().taskDao.deleteByGiphyId(item.getId());
            }
        }
        DownloadTask t = null;
        int state = 0;
        String materialUrl = item.getImages().getOriginal().getUrl();
        String path = AppConfig.getGiphyPath();
        String id = item.getId() + "";
        String title = item.getImages().getPreview().getUrl();
        String groupId = item.getId();
        // Integer.parseInt on this value throws NumberFormatException for a missing or non-numeric
        // version code, and nothing in handleMessage catches it.
        String materialVerCode = item.getImages().getOriginal().getVerCode();
        // The material id fills the group, id and name slots, and the preview URL serves as both
        // title and icon.
        t = new DownloadTask(1, groupId, materialUrl, path, groupId, 0, groupId, title, groupId, 0, 12, 0,
                0, 0.0, "", "", "", state, "", 0, "", Integer.parseInt(materialVerCode), 0, 0, null, null, null);
        String[] check = DownloadManager.startDownload(t, context);
        return !(check[1] == null || !check[1].equals("0"));

    }

    /**
     * State codes shared with the application's material map: 1 downloading, 5 paused, 4 waiting
     * for an update.
     */
    public class MaterialGiphyViewHolder {
        public static final int UNDOWNLOAD = 0;
        public static final int DOWNLOADING = 1;
        public static final int DOWNLOAD_ERROR = 2;
        public static final int DOWNLOAD_FINISH = 3;
        public static final int DOWNLOAD_PAUSE = 5;
        public static final int DOWNLOAD_UPDATE = 4;
        public Button downloadButton;
        public ImageView coverView;
        public ImageView stateView;
        public MaterialItem item;
        public int position;
        public int state = 0;
        private LinearLayout itemLayout;
        private RelativeLayout itemRoot;
        public ProgressPieView progressView;


    }

}
