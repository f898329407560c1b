package com.ixneren.readerapi.beans;

/**
 * 书籍基础接口，持有书籍类型
 */
public interface IBookbase {

    /**
     * 书籍类型
     */
    enum BookType {
        /** 书城书籍（按章节从服务器读取） */
        Type_IxneRen,
        /** 咪咕书籍 */
        Type_Migu,
        /** 本地 txt */
        Type_Txt,
        /** 本地 epub */
        Type_Epub,
        /** 赠书 */
        Type_Gift
    }
}
