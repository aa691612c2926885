/*
 * Uploads one local file with xUtils HttpUtils. The query carries the type, the style and the
 * file's name, with the style and the name URL-encoded in ActionConstant.CHAR_SET, while the body
 * is the raw file sent as octet-stream. The request runs asynchronously, and the caller's
 * FileUploadCallBack gets either the response text or -1.
 */
package com.talrivan.message.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrivan.action.utils.ActionConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.FileEntity;

/**
 * Description: 文件上传. The file's bytes are POSTed to HOST_URL/upload?type=&style=&name=, and
 * the server answers with the file's URL as plain text.
 */
public class FilesUploadUtil {

    /**
     * @param type 1 图片, 2 语音
     */
    public static void upload(String filePath, int type, FileUploadCallBack callBack) {
        // An empty style still goes into the query, as style= with no value.
        upload(filePath, type, "", callBack);
    }

    /**
     * @param type      0 头像, 1 图片, 2 语音
     * @param fileStyle 文件样式后缀, 例如头像的 "-head"
     */
    public static void upload(String filePath, int type, String fileStyle, final FileUploadCallBack callBack) {
        File file = new File(filePath);
        String url;
        try {
            url = ActionConstant.HOST_URL + "/upload?type=" + type
                    + "&style=" + URLEncoder.encode(fileStyle, ActionConstant.CHAR_SET)
                    + "&name=" + URLEncoder.encode(file.getName(), ActionConstant.CHAR_SET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // This failure is reported at once on the caller's thread, and no request is sent.
            callBack.onFailure(-1);
            return;
        }
        RequestParams params = new RequestParams(ActionConstant.CHAR_SET);
        params.setBodyEntity(new FileEntity(file, "application/octet-stream"));
        // upload returns before the reply arrives, so the result only ever reaches the caller
        // through callBack.
        new HttpUtils(ActionConstant.TIMEOUT).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                callBack.onSuccess(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                // Every request failure maps to the same -1, so callers cannot tell a timeout from
                // a server error.
                callBack.onFailure(-1);
            }
        });
    }
}
