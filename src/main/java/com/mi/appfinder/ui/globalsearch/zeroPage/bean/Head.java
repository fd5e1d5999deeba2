/*
 * Holds the head of a feed server answer as public fields, each set from its constructor argument.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.bean;

import com.mi.appfinder.common.annotation.KeepAll;

/**
 * The head of a feed server answer: code 200 is success.
 */
@KeepAll
public class Head {
    public int code;
    public String msg;
    public String source;
    public int type;
    public long timestamp;
    public String version;

    /**
     * Copies each argument into the field of the same name without checking it, so a null msg,
     * source or version stays null.
     */
    public Head(int code, String msg, String source, int type, long timestamp, String version) {
        this.code = code;
        this.msg = msg;
        this.source = source;
        this.type = type;
        this.timestamp = timestamp;
        this.version = version;
    }
}
