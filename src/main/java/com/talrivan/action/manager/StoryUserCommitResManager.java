/*
 * Keeps a local .ulx story resource pack and parses it into a StoryResourceModel. Each parsed
 * model is saved through ActionDetailDb.saveUgcStory, and the pack is replaced when the server
 * reports a newer res_ulx_ver. init deletes the older pack, copies the bundled asset into place
 * when the current pack is missing, and parses it on a single-thread executor. A successful parse
 * stores and saves the model, then checks the server version; a higher number downloads a new pack
 * to the same path and parses it again. A failed parse deletes the file and reruns init, at most
 * three times in total through retryCount.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryUserCommitResManager extends BaseManager {
    /**
     * Superseded pack path; the file is deleted on every init.
     */
    public static String PACK_NAME_LAST = PathUtil.getFolderPathOfTemp() + "actionplays_user_pack_v0.ulx";
    /**
     * Pack path that is parsed, filled by copyToSD and overwritten by downloads.
     */
    public static String PACK_NAME = PathUtil.getFolderPathOfTemp() + "actionplays_user_pack_v1.ulx";

    private StoryResourceModel model;

    public StoryResourceModel getModel() {
        return model;
    }

    public void setModel(StoryResourceModel model) {
        this.model = model;
    }

    public StoryUserCommitResManager(Context ctx) {
        super(ctx);
    }

    /**
     * Shared by every failed parse and never reset here, so at most three delete-and-reinit cycles
     * happen over the manager's life.
     */
    int retryCount = 3;

    @Override
    protected void init() {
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
            // The copy runs on the calling thread and finishes before the executor task opens the
            // file.
            copyToSD(path);
            parseFile(path);
        }
    }

    private void parseFile(final String path) {
        // Each call creates its own executor, so two parses started close together do not queue
        // behind each other; its thread ends once the parse is done.
        ExecutorService single = Executors.newSingleThreadExecutor();
        single.execute(new Runnable() {
            @Override
            public void run() {

                // The file is read whole as UTF-8 and must form one JSON object; any exception
                // ends in the catch below.
                try (InputStream is = new FileInputStream(path)) {
                    JSONObject joRoot = new JSONObject(InputStreamUtil.InputStreamTOString(is, "UTF-8"));
                    StoryResourceModel model = new StoryResourceModel();
                    model.initWithJsonObject(joRoot);
                    setModel(model);
                    // The database save comes before the version check and sits inside the same
                    // try, so an exception here also counts as a parse failure and deletes the
                    // pack.
                    ActionDetailDb.getInstance().saveUgcStory(model);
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
        });
        // shutdown still lets the submitted task run to completion. It then stops the executor
        // from accepting more work, so its thread can end.
        single.shutdown();
    }

    /**
     * 从assert文件夹中复制文件到内存卡中
     */
    private void copyToSD(String strOutFileName) {
        // FileOutputStream truncates any existing file first. The copy moves 1024-byte chunks
        // until read returns -1 at end of stream.
        try (OutputStream myOutput = new FileOutputStream(strOutFileName);
             InputStream myInput = context.getAssets().open("test.ulx")) {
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
        ActionApi.ugcActionPlayVersionFile(new AsynHttpHandler() {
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
                    res.setDownLoadUrl(jo.getString("res_ulx_link"));
                    res.setRes_ver(jo.getInt("res_ulx_ver"));
                    // Only a strictly higher version downloads. For example, with currentVersion
                    // 3, a res_ulx_ver of 3 is ignored and a res_ulx_ver of 4 downloads.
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
        // A finished download is parsed through a new executor. A failure is ignored and the
        // current model stays.
        ActionDiskCacheSaver.getInstance().downloadFile(url, new AsynHttpHandler() {
            @Override
            public void onSuccess() {
                parseFile(path);
            }

            @Override
            public void onFailure(int errCode) {

            }
        }, "actionplays_ugc_pack.ulx.bak", PACK_NAME);
    }


    /**
     * Holds the res_ulx_ver and res_ulx_link values from one server version check.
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
