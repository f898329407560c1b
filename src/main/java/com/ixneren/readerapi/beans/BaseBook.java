package com.ixneren.readerapi.beans;

/**
 * 书架上的一项：书籍、分组或“添加书籍”格子
 */
public abstract class BaseBook {
}
