/*
 * Holds one public integer code, set at construction and changeable afterwards.
 */
package com.yy.mobile.util.javascript;

/**
 * 返回给网页的结果（转成 JSON）
 */
public class ResultData {

    public int code;

    public ResultData(int code) {
        this.code = code;
    }
}
