// Stand-in for AndroidUtilCode's ToastUtils, written for this project from its calls; not the real one.
package com.blankj.utilcode.util;

public class ToastUtils {

    private static final ToastUtils instance = new ToastUtils();

    private int gravity;

    private int xOffset;

    private int yOffset;

    public static ToastUtils gaBp62Hxsi() {
        return instance;
    }

    public ToastUtils j6tj7U5cuqA3QOX(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }
}
