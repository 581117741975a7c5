/*
 * Mutable holder for one group chat member: display name, avatar id, tag, sex code and a flag that
 * tells a watch from other members. All five are set by the constructor and can be changed through
 * setters.
 */
package com.telvetec.childwatch.bean;

public class GroupChatMember {

    private String nickName;

    private long avatarId;

    private String tag;

    /**
     * Follows bean naming through isWatch() and setWatch(boolean) rather than a get prefix.
     */
    private boolean isWatch;

    /**
     * A plain int code; no range is checked here.
     */
    private int sex;

    public GroupChatMember(String nickName, long avatarId, String tag, boolean isWatch, int sex) {
        this.nickName = nickName;
        this.avatarId = avatarId;
        this.tag = tag;
        this.isWatch = isWatch;
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(long avatarId) {
        this.avatarId = avatarId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isWatch() {
        return isWatch;
    }

    public void setWatch(boolean watch) {
        isWatch = watch;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
