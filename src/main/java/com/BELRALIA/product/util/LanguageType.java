/*
 * Integer codes for the language setting; 0 means follow the system language.
 */
package com.BELRALIA.product.util;

/**
 * @数据说明: 语言
 */
public class LanguageType {
    public static final int LANGUAGE_FOLLOW_SYSTEM = 0;

    public static final int LANGUAGE_EN = 1;

    public static final int LANGUAGE_CHINESE_SIMPLIFIED = 2;
    public static final int LANGUAGE_SPAIN=3;
}
