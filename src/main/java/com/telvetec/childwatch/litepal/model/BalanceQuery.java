/*
 * LitePal-persisted record that holds an SMS port number and a message string, with plain getters
 * and setters.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

public class BalanceQuery extends DataSupport {
    private int smsPort;
    private String msg;

    public int getSmsPort() {
        return smsPort;
    }

    public void setSmsPort(int smsPort) {
        this.smsPort = smsPort;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
