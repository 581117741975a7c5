package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; a comment on an interaction message (InteractMsg msgId).
 */
public class InteractComment extends DataSupport {
    private long msgId;
    private long mobileId;
    private String name;
    private String message;
    /**
     * createTime is held as a long, matching InteractMsg's createTime field.
     */
    private long createTime;
}
