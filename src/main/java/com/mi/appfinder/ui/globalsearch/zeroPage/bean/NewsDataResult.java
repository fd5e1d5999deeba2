package com.mi.appfinder.ui.globalsearch.zeroPage.bean;

import com.mi.appfinder.common.annotation.KeepAll;

/**
 * A feed page answer of the feed server, or one built locally (games, shopping goods).
 */
@KeepAll
public class NewsDataResult {
    public Data data;
    public Head head;

    public NewsDataResult(Data data, Head head) {
        this.data = data;
        this.head = head;
    }
}
