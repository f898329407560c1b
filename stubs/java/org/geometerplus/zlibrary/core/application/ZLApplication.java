/*
 * Stand-in for FBReader's ZLApplication (reader engine, not served): the one running reader
 * application, and the popup panels it shows by id.
 */
package org.geometerplus.zlibrary.core.application;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class ZLApplication {
    private static ZLApplication ourInstance;
    private final Map<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();

    protected ZLApplication() {
        ourInstance = this;
    }

    /** @return 最近创建的阅读应用 */
    public static ZLApplication Instance() {
        return ourInstance;
    }

    public abstract ZLAndroidActivity getAppContext();

    /** 显示以 id 登记的弹出面板 */
    public void showPopup(String id) {
        PopupPanel panel = myPopups.get(id);
        if (panel != null) {
            panel.show();
        }
    }

    /**
     * 弹出面板：创建时按 id 登记在应用里
     */
    public abstract static class PopupPanel {
        private final String myId;

        protected PopupPanel(ZLApplication application, String id) {
            myId = id;
            application.myPopups.put(id, this);
        }

        public String getId() {
            return myId;
        }

        protected abstract void show();
    }
}
