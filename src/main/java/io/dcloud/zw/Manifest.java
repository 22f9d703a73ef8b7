package io.dcloud.zw;

/**
 * 声明 getui sdk libs 提供的动态权限
 * */
public final class Manifest {
    public static final class permission {
       /**
        * Custom permission name, built from the getui service name and this package.
        */
       public static final String zw = "getui.permission.GetuiService.io.dcloud.zw";
    }
}
