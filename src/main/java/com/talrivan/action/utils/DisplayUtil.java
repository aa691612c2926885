package com.talrivan.action.utils;

/**
 * Description: 尺寸转换
 */
public class DisplayUtil {

    /**
     * dp 转 px, 四舍五入
     */
    public static int dip2px(float dpValue, float density) {
        return (int) (dpValue * density + 0.5f);
    }
}
