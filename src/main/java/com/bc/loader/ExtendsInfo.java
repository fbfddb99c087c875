/*
 * Holds one public field that callers set directly.
 */
package com.bc.loader;

/**
 * 请求的扩展信息
 */
public class ExtendsInfo {

    public String olPkgName;
}
