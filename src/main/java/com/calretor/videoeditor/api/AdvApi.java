package com.calretor.videoeditor.api;

import com.calretor.videoeditor.bean.FileInfoBean;
import com.calretor.videoeditor.network.HttpRequests;
import com.calretor.videoeditor.network.ResponseHandler;
import com.google.gson.Gson;

import org.xvideo.videoeditor.database.ConfigServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The material server's banner list: a JSON array of banners (FileInfoBean's fields: id, name,
 * tag, coverUrl, summary, count).
 */
public class AdvApi {

    /**
     * Loads up to num banners of the page type; onSuccess gets a List of FileInfoBean on the main
     * thread, onFailed the reason.
     */
    public static void loadAdvList(int pageType, int num, final ResponseHandler.Callback callback) {
        String url = ConfigServer.getZoneUrl() + "/advClient/getAdvList.htm?pageType=" + pageType + "&num=" + num;
        HttpRequests.request(url, new ResponseHandler.Callback() {
            @Override
            public void onSuccess(Object responseObj) {
                FileInfoBean[] banners;
                try {
                    banners = new Gson().fromJson(responseObj.toString(), FileInfoBean[].class);
                } catch (Exception e) {
                    callback.onFailed(e.toString());
                    return;
                }
                List<FileInfoBean> list = new ArrayList<FileInfoBean>();
                if (banners != null) {
                    list.addAll(Arrays.asList(banners));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailed(String errStr) {
                callback.onFailed(errStr);
            }
        });
    }
}
