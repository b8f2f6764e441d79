/*
 * A read-only book category with its id, its name, and the ParentId that places it under another
 * category or at the top.
 */
package com.sytanix.baoying.bean;

/**
 * 图书分类：一级分类的ParentId为0
 */
public class BookBean {
    private int BookTypeId;
    private int ParentId;
    private String BookTypeName;

    public int getBookTypeId() {
        return BookTypeId;
    }

    public int getParentId() {
        return ParentId;
    }

    public String getBookTypeName() {
        return BookTypeName;
    }
}
