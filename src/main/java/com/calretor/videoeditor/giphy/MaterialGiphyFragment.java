/*
 * Shows a scrolling grid of Giphy stickers, either the trending list or the results of a typed
 * search, and reflects download progress for each item. Network replies and download callbacks
 * never touch views directly: they post numbered messages to messageHandler, which updates the
 * adapter, dialogs and progress views. The fields page, offset, loadMode, searchKeyword and
 * giphyData are shared by every request path and decide whether a reply replaces the list or is
 * appended to it. A first load only happens once the view exists and the fragment is visible to
 * the user. A search keyword is first sent to a translation service to get English text, and that
 * text is then used as the Giphy query.
 */
package com.calretor.videoeditor.giphy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.api.request.RequestCallback;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.adapter.MaterialGiphyAdapter;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.MaterialList;
import com.calretor.videoeditor.bean.TranslateResult;
import com.calretor.videoeditor.download.MaterialThemeDao;
import com.calretor.videoeditor.materialdownload.MaterialDownloadListener;
import com.calretor.videoeditor.materialdownload.MaterialDownloadManager;
import com.calretor.videoeditor.network.HttpRequests;
import com.calretor.videoeditor.network.ResponseHandler;
import com.calretor.videoeditor.slideshow.activity.BaseSlideshowFragment;
import com.calretor.videoeditor.tool.LoadingDialog;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import com.calretor.videoeditor.util.Md5Util;
import com.calretor.videoeditor.util.NetworkUtil;
import com.calretor.videoeditor.util.superlistviewandgridview.LoadMoreListener;
import com.calretor.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.calretor.videoeditor.view.ProgressPieView;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * @Description 素材列表
 */
@SuppressLint("ValidFragment")
public class MaterialGiphyFragment extends BaseSlideshowFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, RequestCallback,MaterialDownloadListener,LoadMoreListener {

    /**
     * Trending endpoint; the caller appends the current offset as the last parameter, and its
     * limit of 25 matches pageSize.
     */
    private static final String GIPHY_PATH =
            "http://api.giphy.com/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=";
    /**
     * Search endpoint; callers append the offset and then "&q=" plus the keyword, and fetchPage
     * relies on the keyword being the last parameter.
     */
    private static final String GIPHY_PATH_SEARCH =
            "http://api.giphy.com/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=";
    /**
     * Translation endpoint; translateAndSearch appends all of its query parameters.
     */
    private static final String Translate_PATH = "http://api.fanyi.baidu.com/api/trans/vip/translate?";

    public Handler uiHandler;
    private SuperHeaderGridview gridView;
    private MaterialGiphyAdapter adapter;
    private RelativeLayout noDataLayout;
    /**
     * Set only in onJsonResult; failure handling checks it to decide whether the empty-state
     * layout should appear.
     */
    private String lastResponse;
    private Button reloadButton;
    private LoadingDialog loadingDialog;
    /**
     * 0 means a first-page load that replaces the list and posts message 10; 1 means a load-more
     * that posts message 11 and is rolled back on failure.
     */
    private int loadMode;
    private MaterialThemeDao mediaHelper;
    /**
     * Download task states reloaded from the downloader's DAO and handed to the adapter with
     * giphyData so each cell can show its download state.
     */
    private Hashtable<String, DownloadTask> downloadStates;
    private Context context;
    private Activity activity;
    private int nextStartId = 0;
    private int materialType = 0;
    /**
     * Stops setUserVisibleHint from starting a load again once one has been requested; onAttach
     * and onDestroyView clear it.
     */
    private boolean dataRequested;
    /**
     * loadData does nothing until both this flag and userVisible are true.
     */
    private boolean viewCreated = false;
    private boolean userVisible = false;
    /**
     * Number of pages held; onLoadMore compares it with the item count, fresh loads reset it to 1,
     * and a failed load-more decrements it.
     */
    private int page = 1;
    private int pageSize = 25;
    /**
     * Null until the first successful reply; after that, later pages are merged into this same
     * list rather than replacing the object.
     */
    private MaterialList giphyData = null;
    private boolean gifMode;
    /**
     * Set to the number of items held after each successful reply, so the next request continues
     * from there; refresh and a new search reset it to 0.
     */
    private int offset = 0;
    private EditText searchEdit;
    /**
     * Empty means the trending list is shown; after a translation it holds the translated English
     * text instead of what was typed.
     */
    private String searchKeyword = "";
    /**
     * Last search text of at most 200 characters, used to undo longer input.
     */
    private String typedText = "";

    public MaterialGiphyFragment() {
    }

    /***
     * 构造素材列表 Fragment
     *
     * @param context          上下文
     * @param materialType     素材类型 0:素材，1:GIF素材
     * @param gifMode          传给适配器的标志
     * @param materialEventNew 未使用
     */
    public MaterialGiphyFragment(Context context, int materialType, Boolean gifMode, Handler materialEventNew) {
        // Note that materialGiphyEventNew is accepted but not stored.
        Logger.log("MaterialGiphyFragment", materialType + "===>initFragment");
        this.context = context;
        // The context passed in must be an Activity, otherwise this cast throws
        // ClassCastException.
        this.activity = (Activity) context;
        this.dataRequested = false;
        this.materialType = materialType;
        this.gifMode = gifMode;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = mInflater.inflate(R.layout.fragment_material_giphy, viewGroup, false);
        // Created without arguments, the fragment has no context yet, so the host activity is used
        // and the application serves as a last fallback.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(mInflater, v);
        // The dialog must exist before loadData, which shows it.
        loadingDialog = LoadingDialog.create(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Set before loadData, which returns early while this flag is false.
        viewCreated = true;
        loadData();
        return v;
    }

    private void loadData() {
        // Called both from onCreateView and from setUserVisibleHint, so whichever of the two
        // happens last starts the first load.
        if (!viewCreated || !userVisible) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // Offline with items already shown, the existing grid is kept and only the dialog is
            // dismissed.
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ToastUtil.show(R.string.network_bad);
            }
            dismissDialog();
        } else {
            noDataLayout.setVisibility(View.GONE);
            // Only an empty grid is fetched here; once items exist, new data arrives only through
            // refresh, reload, search or load-more.
            if (adapter == null || adapter.getCount() == 0) {
                nextStartId = 0;
                loadingDialog.show();
                page = 1;
                loadMode = 0;
                dataRequested = true;
                if (TextUtils.isEmpty(searchKeyword)) {
                    this.fetchPage(GIPHY_PATH + offset);
                } else {
                    this.fetchPage(GIPHY_PATH_SEARCH + offset + "&q=" + searchKeyword);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Cleared so the next visible hint after attaching can start a load.
        this.dataRequested = false;
        this.context = this.activity;
        this.activity = activity;
        uiHandler = new Handler();
        super.onAttach(activity);
        // Must be created here, before onCreateView, because initViews hands it to the adapter.
        mediaHelper = new MaterialThemeDao(this.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that downloads that changed while paused are shown.
        downloadStates = VideoEditorApplication.getInstance().getDownloader().taskDao.loadAllMaterials();
        if (userVisible) {
            // Only the visible fragment registers as the application-wide download listener;
            // onDestroyView removes it.
            VideoEditorApplication.getInstance().materialDownloadListener = this;
            if (adapter != null) {
                if (giphyData != null && downloadStates != null) {
                    adapter.updateMaterials(giphyData, downloadStates, true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 初始化View
     */
    private void initViews(LayoutInflater mInflater, View v) {
        gridView = (SuperHeaderGridview) v.findViewById(R.id.lv_theme_list_material);
        gridView.setRefreshListener(this);
        // 设置下拉刷新的按钮的颜色
        gridView.setRefreshingColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent)
        );

        gridView.setLoadMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);
        // Built with mediaHelper, which is set in onAttach.
        adapter = new MaterialGiphyAdapter(mInflater, context, materialType, gridView, gifMode,
                mediaHelper);
        gridView.setAdapter(adapter);
        noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) v.findViewById(R.id.btn_reload_material_list);

        reloadButton.setOnClickListener(this);

        searchEdit = (EditText) v.findViewById(R.id.edt_toolbar_search);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware keys deliver both down and up events, so only the down event, or a null
                // event, is acted on. An action id of 0 (IME_ACTION_UNSPECIFIED) is what a plain
                // Enter press delivers.
                if ((null == event || KeyEvent.ACTION_DOWN == event.getAction())
                        && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    // The typed text travels as message 0 under the key "editsext_search", which
                    // the handler reads back as the new keyword.
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("editsext_search", v.getText().toString());
                    msg.setData(mBundle);
                    messageHandler.sendMessage(msg);
                    // Logs a different event depending on whether the fragment was built for GIF
                    // material (type 1) or plain material.
                    if (materialType == 1)
                        Logger.log("cxs","GIF_GIPHY_SEARCH");
                    else Logger.log("cxs","MATERIAL_GIPHY_SEARCH");
                    // Returning true marks the action as consumed, so the editor does not handle
                    // it further.
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.dataRequested = false;
        // Cleared only while this fragment is still the registered listener, so a registration by
        // another fragment is left alone.
        if (VideoEditorApplication.getInstance().materialDownloadListener == this) {
            VideoEditorApplication.getInstance().materialDownloadListener = null;
        }
    }


    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            userVisible = true;
            // With several fragments, the last one to become visible receives download callbacks.
            VideoEditorApplication.getInstance().materialDownloadListener = this;
        } else {
            userVisible = false;
        }
        // Needs a context, meaning either the constructor with a context was used or the fragment
        // is attached; otherwise nothing loads until a later hint.
        if (isVisibleToUser && !dataRequested && context != null) {
            dataRequested = true;
            // Without an activity the load is skipped, but dataRequested stays true, so a later
            // hint will not retry.
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }

            }
            loadData();

        }
        // The superclass is told about the hint on every path except the early return above.
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Created with no looper argument, so it runs on the thread that builds the fragment. Codes
     * used: 0 starts a search, 2 is a failed request, 3 a failed download, 4 a finished download,
     * 5 download progress, 10 a first page loaded and 11 a further page loaded.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // An empty keyword switches back to the trending list.
                    searchKeyword = msg.getData().getString("editsext_search");
                    loadingDialog.show();
                    page = 1;
                    // Resetting offset makes a new search start from its first result.
                    offset = 0;
                    loadMode = 0;

                    if (TextUtils.isEmpty(searchKeyword)) {
                        fetchPage(GIPHY_PATH + offset);
                    } else {
                        // A non-empty keyword is translated first; translateAndSearch then calls
                        // fetchPage.
                        translateAndSearch();
                    }
                    break;

                case 2:
                    dismissDialog();
                    // Undoes the increment made in onLoadMore so the same page is asked for next
                    // time; for example, a failed load of page 2 leaves page at 1.
                    if (loadMode == 1 && page > 1) {
                        page--;
                    }
                    if (gridView != null) {
                        gridView.hideMoreProgress();
                        gridView.getSwipeToRefresh().setRefreshing(false);
                    }
                    // The empty-state layout is shown only when no reply has been stored and the
                    // grid is empty.
                    if (lastResponse == null || lastResponse.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastUtil.show(R.string.network_bad, -1, 0);
                    break;
                case 3:
                    // The task was serialized into the bundle by onDownloadFailed.
                    DownloadTask item = (DownloadTask) msg.getData()
                            .getSerializable("item");
                    if (item != null) {
                        // 获取当前Item，将播放图标改为暂停
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (gridView != null) {
                            // The play icon is found by the tag "play" plus the task's id; if that
                            // cell is not on screen, nothing is changed.
                            ImageView playView = (ImageView) gridView.findViewWithTag("play"
                                    + item.materialGiphyId);
                            if (playView != null) {
                                playView.setVisibility(View.VISIBLE);
                                playView
                                        .setImageResource(R.drawable.ic_store_pause);
                            }
                        }

                        // 根据存储空间和网络状态弹出提示
                        if (MaterialDownloadManager.getAvailableStorage() < (item.fileSize - item.downloadLength)) {
                            ToastUtil.show(R.string.download_sd_full_fail, -1, 0);
                        } else if (!NetworkUtil.isNetworkAvailable(context)) {
                            ToastUtil.show(R.string.network_bad, -1, 0);
                        }
                    }
                    break;

                case 4:
                    Logger.event("cxs", context, "GIF_GIPHY_DOWNLOAD_SUCCESS");
                    if (adapter != null) {
                        // Reloaded so that the finished item shows as downloaded.
                        downloadStates = VideoEditorApplication.getInstance().getDownloader().taskDao
                                .loadAllMaterials();
                        adapter.updateMaterials(giphyData, downloadStates, true);
                    } else {
                        Logger.log("MaterialGiphyFragment",
                                "albumGridViewAdapter为空");
                    }
                    break;

                case 5:
                    String giphyId = msg.getData().getString("materialGiphyId");
                    int process = msg.getData().getInt("process");

                    // Clamps overshoot; for example, a raw progress of 1050 divided by 10 in
                    // onDownloadProgress gives 105, which is shown as 100.
                    if (process > 100) {
                        process = 100;
                    }

                    // A value of 0 leaves the pie view as it is.
                    if (gridView != null && process != 0) {
                        ProgressPieView progress = (ProgressPieView) gridView
                                .findViewWithTag("process" + giphyId);
                        if (progress != null) {
                            progress.setProgress(process);
                        }
                    }
                    break;
                case 10:// 首页数据加载成功
                    dismissDialog();
                    noDataLayout.setVisibility(View.GONE);
                    downloadStates = VideoEditorApplication.getInstance().getDownloader().taskDao.loadAllMaterials();
                    // A first-page success always leaves page at 1, even when it followed a new
                    // search.
                    page = 1;
                    if (adapter != null) {
                        adapter.updateMaterials(giphyData, downloadStates, true);
                    }
                    gridView.hideMoreProgress();
                    break;
                case 11:// 更多数据加载成功

                    dismissDialog();
                    downloadStates = VideoEditorApplication.getInstance().getDownloader().taskDao
                            .loadAllMaterials();
                    if (adapter != null) {
                        adapter.updateMaterials(giphyData, downloadStates, true);
                    }
                    gridView.hideMoreProgress();
                    break;
            }
        }

    };

    /**
     * Issues each Giphy request and merges the reply into giphyData; which of messages 10 or 11
     * follows depends on loadMode.
     */
    private void fetchPage(String path) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // Offline with items shown, the refresh spinner and the dialog are left as they are.
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                ToastUtil.show(R.string.network_bad);
                dismissDialog();
            }
        } else {
            // the keyword ends a search URL: it goes in encoded (a translation may hold spaces)
            int keywordAt = path.indexOf("&q=") + 3;
            // Without "&q=", indexOf returns -1 and keywordAt is 2, so trending URLs are passed
            // through unchanged; with it, only the text after "&q=" is encoded.
            if (keywordAt > 2) {
                path = path.substring(0, keywordAt) + Uri.encode(path.substring(keywordAt));
            }
            Logger.debug("MaterialGiphyFragment", "path ==" + path);
            // The callbacks only change fields and post messages; views are updated in
            // messageHandler.
            HttpRequests.request(path, new ResponseHandler.Callback() {
                @Override
                public void onSuccess(Object responseObj) {
                    try {
                        if (giphyData == null) {
                            // The first reply becomes the list itself.
                            giphyData = new Gson().fromJson(responseObj.toString(), MaterialList.class);
                        } else {
                            MaterialList currData = new Gson().fromJson(responseObj.toString(), MaterialList.class);
                            // The no-results toast only appears for searches made after some data
                            // has already been loaded.
                            if (!TextUtils.isEmpty(searchKeyword)) {
                                if (currData.getItems().size() == 0) {
                                    ToastUtil.show(getString(R.string.giphy_noresult));
                                }
                            }
                            // On page 1 the old items are cleared only when the new reply has
                            // items, so an empty refresh keeps the current grid.
                            if (page == 1) {
                                if (currData.getItems().size() > 0) {
                                    giphyData.getItems().clear();
                                }
                            }
                            if (currData.getItems().size() > 0) {
                                giphyData.getItems().addAll(currData.getItems());
                            }
                        }
                        // The next request starts after the items held; for example, 25 after the
                        // first page and 50 after the second.
                        offset = giphyData.getItems().size();
                        Logger.debug("MaterialGiphyFragment", giphyData.toString());
                        if (loadMode == 0) {
                            messageHandler.sendEmptyMessage(10);
                        } else {
                            messageHandler.sendEmptyMessage(11);
                        }

                        // Success events are logged only for the trending list, not for searches.
                        if (TextUtils.isEmpty(searchKeyword))
                            Logger.event("cxs",context,"MATERIAL_GIPHY_SUCCESS");
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(2);
                    }

                }

                @Override
                public void onFailed(String errStr) {
                    Logger.debug("MaterialGiphyFragment", errStr);
                    messageHandler.sendEmptyMessage(2);
                    if (TextUtils.isEmpty(searchKeyword))
                        Logger.event("cxs",context,"MATERIAL_GIPHY_FAILED");
                }
            });
        }
    }

    /**
     * Turns searchKeyword into English text and then runs the Giphy search; any translation
     * failure still searches with the untranslated keyword.
     */
    private void translateAndSearch() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ToastUtil.show(R.string.network_bad);
                dismissDialog();
            }
        } else {
            String q = searchKeyword;
            // The source language is the device language and the target is always English.
            String from = DeviceInfo.getLanguageCode();
            String to = "en";
            String appid = "YOUR_BAIDU_APP_ID";
            String pass = "YOUR_BAIDU_SECRET_KEY";
            // The salt is the current time in milliseconds; the signature is the MD5 of app id,
            // raw keyword, salt and secret, so it must be computed before the keyword is
            // URL-encoded.
            String salt = String.valueOf(System.currentTimeMillis());

            String str1 = appid + q + salt + pass;
            String sign = Md5Util.md5(str1, "UTF-8");
            try {
                // If encoding fails, the raw keyword is put into the URL.
                q = URLEncoder.encode(q, "UTF-8");
                Logger.debug("MaterialGiphyFragment", "Translate =q=" + q);

            } catch (Exception e) {
                e.printStackTrace();
                q = searchKeyword;
            }
            String path = Translate_PATH + "q=" + q + "&from=" + from + "&to=" + to + "&salt="
                    + salt + "&appid=" + appid + "&sign=" + sign;
            Logger.debug("MaterialGiphyFragment", "TranslatePath ==" + path);
            HttpRequests.request(path, new ResponseHandler.Callback() {
                @Override
                public void onSuccess(Object responseObj) {
                    Logger.debug("MaterialGiphyFragment", "TranslatePath ==" + responseObj.toString());
                    try {
                        TranslateResult translateBean = new Gson().fromJson(responseObj.toString(), TranslateResult.class);
                        // The first translation replaces the keyword, so load-more and refresh
                        // afterwards also search with the English text.
                        searchKeyword = translateBean.getTranslations().get(0).getText();
                        page = 1;
                        fetchPage(GIPHY_PATH_SEARCH + offset + "&q=" + searchKeyword);
                    } catch (Exception e) {
                        e.printStackTrace();
                        page = 1;
                        fetchPage(GIPHY_PATH_SEARCH + offset + "&q=" + searchKeyword);
                    }

                }

                @Override
                public void onFailed(String errStr) {
                    // A failed translation request also falls back to the untranslated keyword.
                    page = 1;
                    fetchPage(GIPHY_PATH_SEARCH + offset + "&q=" + searchKeyword);
                }
            });
        }
    }

    // 请求网络回调
    @Override
    public void onJsonResult(String methodName, int actionID, String msg) {
        Logger.log("AppStoreFragment", String
                .format("actionID = %d and msg = %s", actionID, msg));
        // Only replies to "/themeClient/getThemes.htm" with action id 1 are parsed; any other
        // reply just closes the dialog.
        if (methodName.equals("/themeClient/getThemes.htm") && actionID == 1) {
            try {
                JSONObject o = new JSONObject(msg);

                // A reply without nextStartId throws here and is reported as message 2.
                nextStartId = o.getInt("nextStartId");
                lastResponse = msg;
                if (actionID == 1) {
                    Logger.log("MaterialGiphyFragment", "result" + msg);
                    if (loadMode == 0) {
                        messageHandler.sendEmptyMessage(10);
                    } else {
                        messageHandler.sendEmptyMessage(11);
                    }
                } else {
                    Logger.log("MaterialGiphyFragment", "获取失败,没有更新......");
                    messageHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);
            }
        } else {
            dismissDialog();
        }

    }


    @Override
    public void onDownloadProgress(Object object) {
        DownloadTask bean = (DownloadTask) object;
        if (bean != null) {
            // The task's progress is divided by 10 before display; for example, 500 becomes 50.
            // Message 5 caps the result at 100.
            int process = bean.getProgress() / 10;
            // obtainMessage returns a message already bound to messageHandler, and its data bundle
            // is filled in place.
            Message m = messageHandler.obtainMessage();
            m.getData().putString("materialGiphyId", bean.materialGiphyId);
            m.getData().putInt("process", process);
            Logger.log("MaterialGiphyFragment", "updateProcess==" + process);
            m.what = 5;
            messageHandler.sendMessage(m);
        }
    }

    @Override
    public synchronized void onDownloadFailed(Exception e, String msg, Object object) {
        Logger.log("MaterialGiphyFragment",
                "updateProcess(Exception e, String msg,Object object)");
        Logger.log("MaterialGiphyFragment", "msg为" + msg);
        DownloadTask bean = (DownloadTask) object;
        if (bean != null) {
            Logger.log("MaterialGiphyFragment",
                    "bean.materialID为" + bean.materialGiphyId);
            Logger.log("MaterialGiphyFragment", "bean.state为" + bean.state);

            // The state is changed on the task object itself before it is serialized into the
            // message bundle.
            bean.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", bean);
            // Message 3 carries the task under "item"; the handler uses its id, fileSize and
            // downloadLength.
            Message m = Message.obtain();
            m.setData(bundle);
            m.what = 3;
            messageHandler.sendMessage(m);
        }
    }


    @Override
    public void onDownloadFinished(Object object) {
        Logger.log("MaterialGiphyFragment", "updateFinish");
        // The task's id is read without a null check, unlike in the other two callbacks.
        DownloadTask bean = (DownloadTask) object;

        Bundle bundle = new Bundle();
        bundle.putString("materialGiphyId", bean.materialGiphyId);

        Message m = Message.obtain();
        m.setData(bundle);
        // Message 4 reloads all download states rather than updating only this item.
        m.what = 4;
        messageHandler.sendMessage(m);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reload resets page and loadMode but keeps offset, so the request continues from the
            // items already held.
            case R.id.btn_reload_material_list:// 点击刷新按钮
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    page = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    if (TextUtils.isEmpty(searchKeyword)) {
                        fetchPage(GIPHY_PATH + offset);
                    } else {
                        fetchPage(GIPHY_PATH_SEARCH + offset + "&q=" + searchKeyword);
                    }
                } else {
                    // Offline, the reload only shows a toast and changes no state.
                    ToastUtil.show(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }


    }

    private void dismissDialog() {
        // Dismissing a dialog after its activity has finished or been destroyed can throw, so it
        // is only dismissed while the activity is still alive.
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null
                && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadMore(int totalItemCount, int itemsBeforeMore, int lastVisiblePosition) {
        // Paging is driven by the items held. With pageSize 25 and page 1, the next page is
        // requested only once totalItemCount reaches 25; after page becomes 2 it takes 50. The
        // integer division keeps any count from 0 to 24 on page 0.
        if (totalItemCount / pageSize >= page) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                // Incremented before the request; message 2 decrements it again if the request
                // fails.
                page++;
                gridView.showMoreProgress();
                // Marks the reply as an append, so success posts message 11.
                loadMode = 1;

                if (TextUtils.isEmpty(searchKeyword)) {
                    // offset equals the number of items held, so the next page follows the last
                    // item shown.
                    fetchPage(GIPHY_PATH + offset);
                } else {
                    fetchPage(GIPHY_PATH_SEARCH + offset + "&q=" + searchKeyword);
                }
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
                gridView.hideMoreProgress();
            }
        } else {
            // Below a full page, no request is made and only the footer progress is hidden.
            gridView.hideMoreProgress();
        }
    }

    /**
     * Unlike reload, refresh resets offset to 0 and asks for the first results again; page 1 then
     * replaces the list only if the reply has items.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            page = 1;
            nextStartId = 0;
            loadMode = 0;
            offset = 0;
            if (TextUtils.isEmpty(searchKeyword)) {
                fetchPage(GIPHY_PATH + offset);
            } else {
                fetchPage(GIPHY_PATH_SEARCH + offset + "&q=" + searchKeyword);
            }

        } else {
            if (gridView != null) {
                // Offline, the spinner is stopped here because no reply will arrive to stop it.
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            ToastUtil.show(R.string.network_bad, -1, 0);
        }

    }

    /**
     * Caps search input at 200 characters by undoing any change that goes past the limit.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Input over 200 characters is rolled back to the last accepted text. setText
            // re-enters this method with the shorter text, and the selection is moved to the end
            // of it.
            if (s.length() > 200) {
                searchEdit.setText(typedText);
                searchEdit.setSelection(searchEdit.length());
                ToastUtil.show(getString(R.string.gif_search_text_over));
            } else {
                typedText = s.toString();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void hideKeyboard() {
        // Hides the cursor again; tapping the field shows it.
        searchEdit.setCursorVisible(false);
        // Uses activity, which must be non-null when a search action is handled.
        InputMethodManager imm = (InputMethodManager) activity
                .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly
        // stays open.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 2);
    }
}
