package com.talrivan.action.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talrivan.action.R;

/**
 * Description: 共用的图片显示配置
 */
public class ImageLoaderUtils {

    /**
     * Cached in memory and on disc. An empty URI or a failed load shows icon_default. No image is
     * set while loading, so callers that need one set it before displayImage.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon_default)
            .showImageOnFail(R.drawable.icon_default)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    public static DisplayImageOptions getOption() {
        return options;
    }
}
