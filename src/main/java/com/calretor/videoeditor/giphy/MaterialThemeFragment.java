/*
 * Shows one category of downloadable materials in a pull-to-refresh, load-more grid, fetching
 * pages from the "/subtitleClient/getSubtitles.htm" API through RequestManager. A first load
 * starts only once the view exists and the fragment is visible; onCreateView and
 * setUserVisibleHint both try it through loadIfReady. onRequestResult stores the raw reply in
 * responseJson and posts message 10 (replace), 11 (append) or 2 (failure) to messageHandler, which
 * does all parsing and view updates. It picks 10 or 11 from the shared loadType field, set before
 * each request. While visible the fragment is the application's materialDownloadListener, and its
 * download callbacks post 3, 4 and 5 to update the grid's tagged icons and progress pies.
 */
package com.calretor.videoeditor.giphy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calretor.http.request.RequestListener;
import com.calretor.http.request.RequestManager;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.MaterialGridAdapter;
import com.calretor.videoeditor.bean.TrackInfoBean;
import com.calretor.videoeditor.download.MaterialThemeDao;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.Material;
import com.calretor.videoeditor.entity.MaterialListResult;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadManager;
import com.calretor.videoeditor.slideshow.activity.BaseSlideshowFragment;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.NetworkUtil;
import com.calretor.videoeditor.util.superlistviewandgridview.LoadMoreListener;
import com.calretor.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.calretor.videoeditor.view.ProgressPieView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 素材主题模块
 */
@SuppressLint("ValidFragment")
public class MaterialThemeFragment extends BaseSlideshowFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, RequestListener,
        MaterialDownloadListener, LoadMoreListener {
    /**
     * Set by the constructor and reassigned in onAttach; onCreateView falls back to getActivity()
     * and then to the application when it is still null. Used for network checks, receiver
     * registration and the adapter.
     */
    private Context context;
    private Activity activity;
    private RelativeLayout noDataLayout;
    private SuperHeaderGridview gridView;
    private Button reloadButton;
    private MaterialGridAdapter adapter;
    private int categoryId = 0;
    /**
     * Start index sent with each request; reset to 0 for a first page, and replaced by the
     * server's "nextStartId" after each successful reply.
     */
    private int nextStartId = 0;
    private RequestManager requestManager;
    /**
     * Raw body of the last successful reply, parsed by handler cases 10 and 11. On failure,
     * noDataLayout appears only while this is null or empty and the grid is empty.
     */
    private String responseJson;
    private LoadingDialog loadingDialog;
    /**
     * Stops setUserVisibleHint from starting loadIfReady again while set; the constructor,
     * onAttach and onDestroyView clear it.
     */
    private boolean dataLoading;
    /**
     * All items shown: replaced by a first page (case 10) and extended by each appended page (case
     * 11).
     */
    private ArrayList<Material> materials;
    private ArrayList<Material> pageMaterials;
    private MaterialThemeDao materialDao;
    private boolean downloadable;
    private int styleType;
    /**
     * Both flags must be true before loadIfReady requests anything, whichever of onCreateView or
     * setUserVisibleHint comes last.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * Pages loaded so far, starting at 1. onLoadMore raises it before a request, and a failed
     * append (case 2 with loadType 1) lowers it again.
     */
    private int pageIndex = 1;
    /**
     * onLoadMore asks for more only while totalItemsCount / pageSize reaches pageIndex. For
     * example, 50 items on page 1 gives 1 >= 1 and loads page 2, while 37 items gives 0 and stops.
     */
    private int pageSize = 50;
    /**
     * 0 for a first page or refresh, 1 for an appended page. It is read only when the reply
     * arrives, so it reflects the most recent request.
     */
    private int loadType;
    public Handler uiHandler;
    /**
     * Registered in onStart and unregistered in onDestroyView.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Message codes: 2 request failed, 3 download failed, 4 download finished, 5 download
     * progress, 10 first page parsed into a fresh list, 11 next page appended.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    dismissLoading();
                    // Undoes the increment onLoadMore made, so the next scroll to the bottom
                    // retries the same page.
                    if (loadType == 1 && pageIndex > 1) {
                        pageIndex--;
                    }
                    if (gridView != null) {
                        gridView.hideMoreProgress();
                        gridView.getSwipeToRefresh().setRefreshing(false);
                    }
                    // The no-data layout appears only when nothing was ever loaded; a failed
                    // refresh or append keeps the existing items on screen.
                    if ((responseJson == null || responseJson.equals(""))
                            && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    // onDownloadFailed has already set the task's state to 6 before posting it
                    // here.
                    if (msg.getData().getSerializable("item") != null) {
                        DownloadTask downloadTask = (DownloadTask) msg.getData().getSerializable("item");
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        if (gridView != null) {
                            // Grid cells are found by tags such as "play" + materialID; a cell
                            // scrolled out of view returns null and is skipped, and the adapter
                            // refresh redraws it later.
                            ImageView img_download = (ImageView) gridView.findViewWithTag("play" + downloadTask.materialID);
                            if (img_download != null) {
                                img_download.setVisibility(View.VISIBLE);
                                img_download.setImageResource(R.drawable.ic_store_pause);
                            }
                        }

                        // Tells full storage apart from a lost network by the bytes still needed.
                        // For example, fileSize 10,000,000 and downloadLength 4,000,000 need
                        // 6,000,000 bytes free.
                        if (MaterialDownloadManager.getAvailableStorage() < downloadTask.fileSize
                                - downloadTask.downloadLength) {
                            ToastUtil.show(R.string.download_sd_full_fail, -1,
                                    Toast.LENGTH_SHORT);
                        } else {
                            if (!NetworkUtil.isNetworkAvailable(context)) {
                                ToastUtil.show(R.string.network_bad, -1,
                                        Toast.LENGTH_SHORT);
                            }
                        }

                    }

                    break;
                case 4:
                    int downloadMaterialID = msg.getData().getInt("materialID");
                    if (gridView != null) {
                        ImageView img_download = (ImageView) gridView.findViewWithTag("play" + downloadMaterialID);
                        if (img_download != null) {
                            img_download.setVisibility(View.VISIBLE);
                            img_download.setImageResource(R.drawable.ic_store_add);
                        }
                    } else {
                        Logger.debug("MaterialThemeFragment", "gv_album_list为空");
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.debug("MaterialThemeFragment", "albumGridViewAdapter为空");
                    }
                    break;
                case 5:
                    int materialID = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    // Progress is capped at 100; a value of 0 leaves the pie untouched.
                    if (process > 100) {
                        process = 100;
                    }
                    if (gridView != null && process != 0) {
                        ProgressPieView progressPieView = (ProgressPieView) gridView.findViewWithTag("process" + materialID);
                        if (progressPieView != null) {
                            progressPieView.setProgress(process);
                        }
                    }
                    break;
                case 10:
                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // Assumes responseJson holds a complete MaterialListResult; onRequestResult
                    // sets it before sending 10 or 11.
                    MaterialListResult albumResponseResultBean = gson.fromJson(responseJson, MaterialListResult.class);
                    String image_NetworkPath = albumResponseResultBean.getResourceUrl();
                    materials = new ArrayList<Material>();
                    // The list just created is replaced by the parsed one, so materials is the
                    // list Gson returned.
                    materials = albumResponseResultBean.getMaterialList();
                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setIconUrl(image_NetworkPath + materials.get(i).getIcon());
                        materials.get(i).setPicUrl(image_NetworkPath + materials.get(i).getPic());
                        // A material already stored in MaterialThemeDao is no longer shown as new.
                        if (materialDao.findById(materials.get(i).getId()) != null) {
                            materials.get(i).setIsNew(0);
                        }
                    }

                    MaterialDownloadManager.updateDownloadStates(context, materials);
                    // A first page resets paging and clears the adapter before adding, so a
                    // refresh replaces rather than duplicates.
                    pageIndex = 1;
                    adapter.clear();
                    adapter.addItems(materials, true);
                    gridView.hideMoreProgress();
                    break;
                case 11:
                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson1 = new Gson();
                    MaterialListResult albumResponseResultBean1 = gson1.fromJson(responseJson, MaterialListResult.class);
                    String image_NetworkPath1 = albumResponseResultBean1.getResourceUrl();
                    pageMaterials = new ArrayList<Material>();
                    pageMaterials = albumResponseResultBean1.getMaterialList();
                    for (int i = 0; i < pageMaterials.size(); i++) {
                        pageMaterials.get(i).setIconUrl(image_NetworkPath1 + pageMaterials.get(i).getIcon());
                        pageMaterials.get(i).setPicUrl(image_NetworkPath1 + pageMaterials.get(i).getPic());
                        if (materialDao.findById(pageMaterials.get(i).getId()) != null) {
                            pageMaterials.get(i).setIsNew(0);
                        }
                    }
                    MaterialDownloadManager.updateDownloadStates(context, pageMaterials);
                    // Appends to the list built by an earlier case 10; this case relies on that
                    // list existing.
                    materials.addAll(pageMaterials);
                    adapter.addItems(pageMaterials, true);
                    gridView.hideMoreProgress();
                    break;
            }
        }
    };

    /**
     * context must be an Activity, or the cast throws ClassCastException.
     */
    public MaterialThemeFragment(Context context, int categoryId, Boolean downloadable, int styleType) {
        Logger.info("MaterialThemeFragment", categoryId + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.dataLoading = false;
        this.categoryId = categoryId;
        this.downloadable = downloadable;
        this.styleType = styleType;
    }

    /**
     * Leaves categoryId, downloadable and styleType at their defaults; context and activity are
     * filled in later by onAttach and onCreateView.
     */
    public MaterialThemeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_theme, container, false);

        // onAttach may leave context null, so it falls back to the host activity and then to the
        // application instance.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        initViews(inflater, view);
        loadingDialog = LoadingDialog.create(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Marks the view as ready, so a visibility hint that arrived before the view existed can
        // load now.
        viewCreated = true;
        loadIfReady();
        return view;
    }

    /**
     * Loads only when the grid is empty, so returning to a filled tab sends no request. Offline,
     * it shows the no-data layout for an empty grid and closes any loading dialog.
     */
    private void loadIfReady() {
        if (!viewCreated || !visibleToUser) {
            return;
        }

        if (NetworkUtil.isNetworkAvailable(context)) {
            noDataLayout.setVisibility(View.GONE);
            if (adapter == null || adapter.getCount() == 0) {
                nextStartId = 0;
                loadingDialog.show();
                pageIndex = 1;
                loadType = 0;
                dataLoading = true;
                requestMaterials(0);
            }
        } else {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ToastUtil.show(R.string.network_bad);
            }
            dismissLoading();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        dataLoading = false;

        // context takes the activity held before this call, and activity is then replaced by the
        // one being attached.
        context = this.activity;
        this.activity = activity;

        uiHandler = new Handler();
        super.onAttach(activity);
        // The DAO is created here and passed to the adapter in initViews and read by the handler,
        // so onAttach must run before onCreateView.
        materialDao = new MaterialThemeDao(getActivity());
    }

    /**
     * Takes back the shared download listener when the page is visible, since another page may
     * have claimed it; the adapter refresh picks up downloads that changed while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            VideoEditorApplication.getInstance().materialDownloadListener = this;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The adapter shares this fragment's materialDao and grid, and the grid reports refresh,
     * load-more and item clicks back to this fragment.
     */
    private void initViews(LayoutInflater inflater, View view) {
        gridView = (SuperHeaderGridview) view.findViewById(R.id.lv_theme_list_material);
        gridView.setRefreshListener(this);
        gridView.setRefreshingColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        gridView.setLoadMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        adapter = new MaterialGridAdapter(inflater, context, gridView, downloadable, styleType, materialDao);
        gridView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);

        gridView.setOnItemClickListener(this);

    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, hence the
     * try.
     */
    @Override
    public void onDestroyView() {
        try {
            context.unregisterReceiver(this.installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is cleared only if it is still this fragment, so another page's
        // registration survives.
        if (VideoEditorApplication.getInstance().materialDownloadListener == this) {
            VideoEditorApplication.getInstance().materialDownloadListener = null;
        }

        super.onDestroyView();
        dataLoading = false;
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Pairs with the unregister in onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.duapps.ad.ACTION_INSTALL");
        context.registerReceiver(this.installReceiver, intentFilter);
        super.onStart();
    }

    /**
     * Becoming visible makes this fragment the download listener, and becoming hidden does not
     * remove it. A visible hint starts a load only when dataLoading is false and a context exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            visibleToUser = true;
            VideoEditorApplication.getInstance().materialDownloadListener = this;
        } else {
            visibleToUser = false;
        }

        if (isVisibleToUser && !dataLoading && context != null) {
            dataLoading = true;

            // Without a host activity nothing can be requested, so the method returns before
            // loading.
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }

            loadIfReady();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The loadType argument is not read; the reply handler uses the loadType field instead.
     * Offline, it changes the UI only when the grid is empty.
     */
    private void requestMaterials(int loadType) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                ToastUtil.show(R.string.network_bad);
                dismissLoading();
            }
        } else {
            try {
                TrackInfoBean item = new TrackInfoBean(); //参数的构建
                // nextStartId is sent as the index, so page n+1 starts where the server said page
                // n ended.
                item.setIndex(nextStartId);
                item.setApiName("/subtitleClient/getSubtitles.htm");
                item.setTitle(DeviceInfo.getLanguageCode());
                item.setGenre("8");
                item.setLyrics("1");
                item.setAlbum(DeviceInfo.getAppVersionName(context));
                item.setPath(DeviceInfo.getAppVersionCode(context) + "");
                item.setArtist(VideoEditorApplication.channel);
                // Screen size is sent as "width*height", e.g. "1080*1920".
                item.setCoverUrl(VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
                requestManager = RequestManager.getInstance();
                // The reply comes back through onRequestResult with this fragment as listener.
                requestManager.sendRequest(item, getActivity(), this);
                requestManager.setCurrentApiName("/subtitleClient/getSubtitles.htm");
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoading();
            }
        }
    }

    /**
     * Only actionID 1 for this API is a success. A reply without an integer "nextStartId" throws
     * JSONException before responseJson is set and is treated as a failure (message 2).
     */
    @Override
    public void onRequestResult(String apiName, int actionID, String msg) {
        Logger.debug("AppStoreFragment", String.format("actionID = %d and msg = %s", actionID, msg));
        // Only actionID 1 on this API counts as a result; any other action id on it is a failure.
        // Responses from other APIs just dismiss the dialog.
        if (apiName.equals("/subtitleClient/getSubtitles.htm")) {
            try {
                if (actionID == 1) {
                    JSONObject object = new JSONObject(msg);
                    //获取nextStartId的值，来判断是否加载下一页
                    nextStartId = object.getInt("nextStartId");
                    responseJson = msg;
                    Logger.debug("MaterialThemeFragment", "result" + msg);
                    if (loadType == 0) {
                        messageHandler.sendEmptyMessage(10);
                    } else {
                        messageHandler.sendEmptyMessage(11);
                    }
                } else {
                    Logger.debug("MaterialThemeFragment", "获取失败,没有更新......");
                    messageHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);
            }
        } else {
            dismissLoading();
        }
    }

    /**
     * The task's progress is divided by 10 before posting, e.g. 555 becomes 55. materialID must
     * parse as an int, or NumberFormatException escapes this callback.
     */
    @Override
    public void onDownloadProgress(Object object) {
        DownloadTask bean = (DownloadTask) object;
        if (bean != null) {
            int process = bean.getProgress() / 10;
            Message message = messageHandler.obtainMessage();
            message.getData().putInt("materialID", Integer.parseInt(bean.materialID));
            message.getData().putInt("process", process);
            message.what = 5;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public synchronized void onDownloadFailed(Exception e, String msg, Object object) {
        Logger.debug("MaterialThemeFragment", "updateProcess(Exception e, String msg,Object object)");
        Logger.debug("MaterialThemeFragment", "msg为" + msg);
        DownloadTask downloadTask = (DownloadTask) object;
        if (downloadTask != null) {
            Logger.debug("MaterialThemeFragment", "bean.materialID为" + downloadTask.materialID);
            Logger.debug("MaterialThemeFragment", "bean.state为" + downloadTask.state);
            downloadTask.state = 6;
            Bundle data = new Bundle();
            data.putString("msg", msg);
            data.putSerializable("item", downloadTask);
            Message message = Message.obtain();
            message.setData(data);
            message.what = 3;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onDownloadFinished(Object object) {
        Logger.debug("MaterialThemeFragment", "updateFinish");
        DownloadTask downloadTask = (DownloadTask) object;
        Logger.debug("MaterialThemeFragment", "materialID" + downloadTask.materialID);
        Logger.debug("MaterialThemeFragment", "bean.sFileName" + downloadTask.sFileName);
        Logger.debug("MaterialThemeFragment", "bean.sFilePath" + downloadTask.sFilePath);
        Logger.debug("MaterialThemeFragment", "bean.materialOldVerCode" + downloadTask.materialOldVerCode);
        Logger.debug("MaterialThemeFragment", "bean.materialVerCode" + downloadTask.materialVerCode);
        Logger.debug("MaterialThemeFragment", "bean.fileSize" + downloadTask.fileSize);
        Logger.debug("MaterialThemeFragment", "filePath" + downloadTask.sFilePath + File.separator + downloadTask.sFileName);
        String zipName = downloadTask.sFileName;
        String zipPath = downloadTask.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String fileSize = filePath + ".size";
        Logger.debug("MaterialThemeFragment", "filePath" + filePath);
        Logger.debug("MaterialThemeFragment", "zipPath" + zipPath);
        Logger.debug("MaterialThemeFragment", "zipName" + zipName);

        Logger.debug("MaterialThemeFragment", "解压完成状态");
        downloadTask.downloadLength = 0;
        Bundle data = new Bundle();
        data.putInt("materialID", Integer.parseInt(downloadTask.materialID));
        Message message = Message.obtain();
        message.setData(data);
        message.what = 4;
        messageHandler.sendMessage(message);
    }

    /**
     * The reload button always restarts from the first page with the loading dialog shown,
     * whatever was loaded before.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageIndex = 1;
                    nextStartId = 0;
                    loadType = 0;
                    requestMaterials(0);
                } else {
                    ToastUtil.show(R.string.network_bad, -1,
                            Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null || (adapter != null && position >= adapter.getCount())) {
            return;
        }

    }

    /**
     * Dismisses only while the dialog is showing and the activity is neither finishing nor
     * destroyed, since dismissing a dialog whose window has gone can throw.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Starts the next page only when the loaded count fills every page so far. A short last page
     * means the list has ended, so the spinner is just hidden.
     */
    @Override
    public void onLoadMore(int totalItemsCount, int itemsBeforeMore, int lastVisiblePosition) {
        //已经到最底部了，则开始加载下一页
        if (totalItemsCount / pageSize >= pageIndex) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageIndex++;
                gridView.showMoreProgress();
                loadType = 1;
                requestMaterials(1);
            } else {
                ToastUtil.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                gridView.hideMoreProgress();
            }
        } else {//没到底部
            gridView.hideMoreProgress();
        }
    }

    /**
     * Unlike the reload button, this shows no loading dialog; the swipe indicator shows progress,
     * and the old items stay until case 10 replaces them.
     */
    @Override
    public void onRefresh() {
        // 下拉刷新时开始请求第1页的数据，并清空原有数据，重新添加
        if (NetworkUtil.isNetworkAvailable(context)) {
            pageIndex = 1;
            nextStartId = 0;
            loadType = 0;
            requestMaterials(0);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            ToastUtil.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }
}
