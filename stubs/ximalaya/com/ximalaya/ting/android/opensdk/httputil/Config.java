// Stand-in for the Ximalaya open SDK (not served by any registry): the HTTP settings handed to CommonRequest.setHttpConfig
// (not used there: the stand-in answers from its catalogue file, without a network).
package com.ximalaya.ting.android.opensdk.httputil;

public class Config {
    public boolean useProxy;
    public String proxyHost;
    public int proxyPort;
    public int connectionTimeOut;
    public int readTimeOut;
}
