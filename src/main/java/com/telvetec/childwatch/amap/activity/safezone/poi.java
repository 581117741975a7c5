/*
 * Holds one search hit: its coordinates plus the title and snippet text for the list row.
 */
package com.telvetec.childwatch.amap.activity.safezone;

public class poi {
    double lat ;
    double Lng;
    String mTitle;
    String snippet;
}
