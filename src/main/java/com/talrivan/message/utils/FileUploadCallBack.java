package com.talrivan.message.utils;

/**
 * Description: 文件上传的结果回调
 */
public interface FileUploadCallBack {

    /**
     * @param result 上传后文件的地址
     */
    void onSuccess(String result);

    void onFailure(int errorCode);
}
