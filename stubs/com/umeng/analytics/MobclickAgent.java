// Plain stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry), keeping
// only the members the app calls. It does nothing.
package com.umeng.analytics;

public final class MobclickAgent {

    public enum PageMode { AUTO }

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
