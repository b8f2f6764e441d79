/*
 * A read-only news channel: its Id, its display Name, and the ParentId that places it under
 * another channel.
 */
package com.sytanix.baoying.bean;

/**
 * 资讯频道：一级频道的ParentId为0
 */
public class InformaticaChannelBean {
    private int Id;
    private int ParentId;
    private String Name;

    public int getId() {
        return Id;
    }

    public int getParentId() {
        return ParentId;
    }

    public String getName() {
        return Name;
    }
}
