/*
 * Annotation type used to hold two int constants, 100 and 101.
 */
package com.galnelio.primary.conf;

public @interface StartActRequestCode {
    /**
     * 跳转登录
     */
    public int LOGIN=100;
    /**
     * 跳转到视频详情页
     */
    public int VIDEO_DETAIL=101;
}
