package com.solritro.chevrolet;

/**
 * 自动生成的类，其中包含着权限声明。
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name strings are matched verbatim, so keep this exact.
         */
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
