/*
 * Settings from a reply's server block as a LitePal row: server addresses, server time, a status
 * with its message, and an SMS port.
 */
package com.telvetec.childwatch.litepal.model;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; the last server block of a reply, kept at row 1.
 */
public class Server extends DataSupport {
    /**
     * LitePal uses a field named id as the row's own key.
     */
    private int id;
    /**
     * This class has a setter for ips but no getter.
     */
    private List<String> ips;
    private long serverTime;
    /**
     * status and msg are stored exactly as given; this class gives status no meaning.
     */
    private int status;
    private String msg;
    private int smsPort;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSmsPort() {
        return smsPort;
    }

    public void setSmsPort(int smsPort) {
        this.smsPort = smsPort;
    }
}
