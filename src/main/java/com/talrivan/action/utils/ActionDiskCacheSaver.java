/*
 * Downloads remote files to local storage with xUtils HttpUtils and reports progress to an
 * optional AsynHttpHandler. onStart fires before the request, then onSuccess or onFailure(-1013),
 * each followed by onFinish. Voice files are stored in the voice folder under the MD5 of their
 * URL. Other files go to the temp folder first and are renamed to their final path once complete.
 * One shared instance is created on first use.
 */
package com.talrivan.action.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.talrivan.action.api.AsynHttpHandler;

import java.io.File;

public class ActionDiskCacheSaver {
	private static ActionDiskCacheSaver instance = null;

	/**
	 * The whole check runs under the class lock, so concurrent first calls still create only one
	 * instance.
	 */
	public static ActionDiskCacheSaver getInstance() {
		synchronized (ActionDiskCacheSaver.class) {
			if (instance == null) {
				instance = new ActionDiskCacheSaver();
			}
			return instance;
		}
	}

	public void downloadVoiceDescription(String pathUrl, final AsynHttpHandler callback) {
		String url = pathUrl;
		// Naming the file by the URL's MD5 maps the same URL to the same file each time.
		String path = PathUtil.getFolderPathOfVoice() + MD5.getMD5(url);
		HttpUtils httpUtils = new HttpUtils();
		if (callback != null) {
			callback.onStart();
		}
		httpUtils.download(url, path, true, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> info) {
				if (callback != null) {
					callback.onSuccess();
					callback.onFinish();
				}
			}

			@Override
			public void onFailure(HttpException exception, String strMsg) {
				if (callback != null) {
					callback.onFailure(-1013);
					callback.onFinish();
				}
			}
		});
	}


    public void downloadFile(String pathUrl, final AsynHttpHandler callback, String tempPath, final String newpath) {
        String url = pathUrl;
        final String path = PathUtil.getFolderPathOfTemp() + tempPath;
        HttpUtils httpUtils = new HttpUtils();
        if (callback != null) {
            callback.onStart();
        }
        download(httpUtils, url, path, newpath, callback);
    }

    private void download(HttpUtils httpUtils, String url, final String path, final String newpath, final AsynHttpHandler callback) {
        httpUtils.download(url, path, true, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> info) {
                File file = new File(path);
                // renameTo signals failure by returning false, so that case goes through onFailure
                // and the caller sees the same -1013 as for a network error.
                if (!file.renameTo(new File(newpath))) {
                    onFailure(null, null);
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                    callback.onFinish();
                }
            }

            @Override
            public void onFailure(HttpException exception, String strMsg) {
                if (callback != null) {
                    callback.onFailure(-1013);
                    callback.onFinish();
                }
            }
        });
    }
}
