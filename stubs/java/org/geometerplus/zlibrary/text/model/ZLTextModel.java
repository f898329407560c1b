/*
 * Stand-in for FBReader's ZLTextModel (reader engine, not served): a chapter's whole text, read
 * from its chapter file; the id is the file's path.
 */
package org.geometerplus.zlibrary.text.model;

/**
 * 一章的文本模型
 */
public class ZLTextModel {
    private final String myId;
    private final String myText;

    public ZLTextModel(String id, String text) {
        myId = id;
        myText = text;
    }

    public String getId() {
        return myId;
    }

    /** 模型读出即完整 */
    public boolean isLoaded() {
        return true;
    }

    public String getText() {
        return myText;
    }
}
