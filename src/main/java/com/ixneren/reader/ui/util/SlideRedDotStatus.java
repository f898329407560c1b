/*
 * Plain holder for one side menu module's red dot state: id, read flag and version.
 */
package com.ixneren.reader.ui.util;

/**
 * 侧边栏模块的红点状态，按 id 判等
 */
public class SlideRedDotStatus {
    private int id;
    /** 1 未读（显示红点），0 已读 */
    private int isRead;
    private int version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        // Only id counts, so two statuses with the same id but different isRead or version are
        // equal, and list contains or remove match by id.
        return o instanceof SlideRedDotStatus && ((SlideRedDotStatus) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id to stay consistent with equals.
        return id;
    }
}
