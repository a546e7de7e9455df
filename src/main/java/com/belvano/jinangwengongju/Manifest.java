/*
 * Declares the custom permission name string used by the push SDK's GetuiService.
 */
package com.belvano.jinangwengongju;

public final class Manifest { 
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
