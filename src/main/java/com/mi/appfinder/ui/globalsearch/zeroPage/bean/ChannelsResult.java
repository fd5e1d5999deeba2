package com.mi.appfinder.ui.globalsearch.zeroPage.bean;

import com.mi.appfinder.common.annotation.KeepAll;

import java.util.List;

/**
 * The channels answer of the feed server.
 */
@KeepAll
public class ChannelsResult {
    public Head head;
    public List<Channel> channels;
}
