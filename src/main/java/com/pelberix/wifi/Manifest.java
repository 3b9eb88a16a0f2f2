/*
 * Declares one custom permission name as a string constant in a nested permission class.
 */
package com.pelberix.wifi;

/**
 * @describe 编译的时候自动产生的权限结构
 */
public final class Manifest {

    public static final class permission {
        public static final java.lang.String wifi = "getui.permission.GetuiService.com.pelberix.wifi";
    }
}
