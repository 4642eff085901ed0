package com.rz.gms.utils;

/**
 * @description：字符串相关操作
 **/
public class EmptyUtils {

    /**
     * 判断字符串是否为null或长度为0
     *
     * @param s 待校验字符串
     * @return {@code true}: 空<br> {@code false}: 不为空
     */
    public static boolean isEmpty(String s) {
        // Whitespace-only strings count as non-empty.
        return s == null || s.length() == 0;
    }
}
