/*
 * LitePal-persisted record of two on/off system settings, refusing strangers and factory reset,
 * plus an id. It holds only fields with getters and setters and has no behaviour of its own.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

public class Setting extends DataSupport {
    private int id;
    private boolean refuseStranger;
    private boolean factoryReset;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRefuseStranger() {
        return refuseStranger;
    }

    public void setRefuseStranger(boolean refuseStranger) {
        this.refuseStranger = refuseStranger;
    }

    public boolean isFactoryReset() {
        return factoryReset;
    }

    public void setFactoryReset(boolean factoryReset) {
        this.factoryReset = factoryReset;
    }
}
