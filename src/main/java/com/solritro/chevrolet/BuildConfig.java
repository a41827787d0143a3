package com.solritro.chevrolet;

/**
 * 自动生成的类，其中包含着构建信息，不要修改。
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
