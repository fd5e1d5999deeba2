package com.mi.appfinder.ui.config.apihost;

/**
 * One entry of the API host list: the regions it serves, bar-separated ("IN|RU", or "OTHERS" for
 * the fallback), and the host.
 */
public class ApiHost$HostConfig {
    public String regions;
    public String host;
}
