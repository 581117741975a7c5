/*
 * An interaction post as a LitePal row: its author (mobileId, name, headUrl), its text, a like
 * count, a creation time and several integer codes, each with a getter and setter.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; an interaction message; id is the message id it came with.
 */
public class InteractMsg extends DataSupport {
    /**
     * LitePal uses a field named id as the row's own key.
     */
    private int id;
    private long mobileId;
    private String name;
    /**
     * Stored as given; nothing here counts or caps likes.
     */
    private int likeCount;
    /**
     * A long with no unit fixed by this class.
     */
    private long createTime;
    /**
     * authorType, isTop, status and srcType are plain int codes; this class gives their values no
     * meaning and does no checks.
     */
    private int authorType;
    private int isTop;
    private int status;
    private int srcType;
    private String message;
    /**
     * Only the address is kept as text; fetching the picture is left to the code that shows it.
     */
    private String headUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getMobileId() {
        return mobileId;
    }

    public void setMobileId(long mobileId) {
        this.mobileId = mobileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getAuthorType() {
        return authorType;
    }

    public void setAuthorType(int authorType) {
        this.authorType = authorType;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
