/*
 * Request codes for activity results from the preview, camera, album and text-update screens; each
 * value is distinct.
 */
package com.talrivan.action.utils;

public class ActionRequestCode {

    public static final int REQUEST_CODE_PREVIEW = 1001;

    public static final int REQUEST_CODE_CAMERA = 1002;

    public static final int REQUEST_CODE_ALBUM = 1003;

    public static final int REQUEST_CODE_UPDATE_TEXT = 1004;

}
