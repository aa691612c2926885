/*
 * Keeps a local story resource pack, parses it into a StoryResourceModel and replaces it when the
 * server reports a newer version. init deletes the older pack file and copies the bundled asset
 * into place when the current pack is missing. It then parses the pack on a new thread. A
 * successful parse stores the model and asks the server for its latest version number; a higher
 * number downloads a new pack over the same path, which is then parsed again. A failed parse
 * deletes the file and reruns init, with retryCount limiting how often this can happen.
 */
package com.talrivan.action.manager;

import android.content.Context;

import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.models.StoryResourceModel;
import com.talrivan.action.utils.ActionDiskCacheSaver;
import com.talrivan.action.utils.InputStreamUtil;
import com.talrivan.action.utils.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryResManager extends BaseManager {
    /**
     * Superseded pack path; the file is deleted on every init.
     */
    public static String PACK_NAME_LAST = PathUtil.getFolderPathOfTemp() + "actionplays_pack_v2.lx";
    /**
     * Pack path that is parsed, filled by copyToSD and overwritten by downloads.
     */
    public static String PACK_NAME = PathUtil.getFolderPathOfTemp() + "actionplays_pack_v3.lx";

    private StoryResourceModel model;

    public StoryResourceModel getModel() {
        return model;
    }

    public void setModel(StoryResourceModel model) {
        this.model = model;
    }

    public StoryResManager(Context ctx) {
        super(ctx);
    }

    /**
     * Limits how often a failed parse may delete the pack and rerun init. Nothing shown here
     * resets it, so the three attempts cover the manager's whole life.
     */
    int retryCount = 3;

    @Override
    public void init() {
        super.init();
        //2、删除旧版本的资源包
        File file_last = new File(PACK_NAME_LAST);
        if (file_last.exists()) {
            file_last.delete();
        }
        String path = PACK_NAME;
        File file = new File(path);
        //1、看本地有没有文件，如果有文件就开始解析(异步线程)
        if (file.exists()) {
            parseFile(path);
        } else {
            // copyToSD runs on the calling thread, so the copy has finished before the parse
            // thread opens the file.
            copyToSD(path);
            parseFile(path);
        }
    }

    private void parseFile(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The whole file is read as UTF-8 text and must form a single JSON object. Any
                // exception, including a missing file, ends in the catch below.
                try (InputStream is = new FileInputStream(path)) {
                    JSONObject joRoot = new JSONObject(InputStreamUtil.InputStreamTOString(is, "UTF-8"));
                    StoryResourceModel model = new StoryResourceModel();
                    model.initWithJsonObject(joRoot);
                    setModel(model);
                    // The version just parsed is the baseline that the server's res_ver must
                    // exceed.
                    getLatestRes(model.getVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                    //删除这个文件
                    if (retryCount > 0) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                            init();
                            retryCount--;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 从assert文件夹中复制文件到内存卡中
     */
    private void copyToSD(String strOutFileName) {
        // FileOutputStream truncates any existing file at this path first. The loop below stops at
        // end of stream, where read returns -1.
        try (OutputStream myOutput = new FileOutputStream(strOutFileName);
             InputStream myInput = context.getAssets().open("actionplays_update_v6_20160109.lx")) {
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getLatestRes(final int currentVersion) {
        ActionApi.actionPlayResourceVerno(new AsynHttpHandler() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int errCode) {

            }

            @Override
            public void onCallBackOb(JSONObject jo) {

                StoryResource res = new StoryResource();
                try {
                    res.setDownLoadUrl(jo.getString("res_link"));
                    res.setRes_ver(jo.getInt("res_ver"));
                    // Only a strictly higher server version downloads. For example, with
                    // currentVersion 5, a res_ver of 5 does nothing and a res_ver of 6 starts the
                    // download.
                    if (res.getRes_ver() > currentVersion) {
                        downloadResFile(res.getDownLoadUrl());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void downloadResFile(String url) {
        final String path = PACK_NAME;
        // On success, the pack at PACK_NAME is parsed on a fresh thread. A failed download is
        // ignored, so the current model stays.
        ActionDiskCacheSaver.getInstance().downloadFile(url, new AsynHttpHandler() {
            @Override
            public void onSuccess() {
                parseFile(path);
            }

            @Override
            public void onFailure(int errCode) {

            }
        }, "actionplays_pack.lx.bak", PACK_NAME);
    }

    private void deleteFailedFile(String localPath) {
        File file = new File(localPath);
        if (file.exists())
            file.delete();
    }


    /**
     * Holds the version number and download link from one server version check.
     */
    public class StoryResource {
        private int res_ver;
        private String downLoadUrl;

        public int getRes_ver() {
            return res_ver;
        }

        public void setRes_ver(int res_ver) {
            this.res_ver = res_ver;
        }

        public String getDownLoadUrl() {
            return downLoadUrl;
        }

        public void setDownLoadUrl(String downLoadUrl) {
            this.downLoadUrl = downLoadUrl;
        }
    }
}
