/*
 * Mutable holder for one province or city row in the offline-map lists.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

public class cityBean{
    public String cName;
    public int complete;
    public String code;
    public int status;
    public String  downloadInfo="";
    public int downloadStatus;
    public long citysize=0;
}
