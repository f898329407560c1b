package com.ixneren.readerapi.beans;

/**
 * 书架末尾的“添加书籍”格子
 */
public class AddBookItem extends BaseBook {
}
