/*
 * Holds one hint entry as five public strings set together by the constructor, with toString
 * printing all of them in a single line for logging.
 */
package com.mi.appfinder.ui.globalsearch.searchBar.hint.bean;

import androidx.annotation.NonNull;

import com.mi.appfinder.common.annotation.KeepAll;

@KeepAll
public class HintServerConfig {
    public String type;
    public String backgroundWord;
    public String query;
    public String packageName;
    public String expId;

    public HintServerConfig(String type, String backgroundWord, String query, String packageName, String expId) {
        this.type = type;
        this.backgroundWord = backgroundWord;
        this.query = query;
        this.packageName = packageName;
        this.expId = expId;
    }

    @NonNull
    @Override
    public String toString() {
        // Each value is printed between single quotes; null fields appear as 'null'.
        return "HintServerConfig{" +
                "type='" + type + '\'' +
                ", backgroundWord='" + backgroundWord + '\'' +
                ", query ='" + query + '\'' +
                ", packageName ='" + packageName + '\'' +
                ", expId = '" + expId +
                "'}";
    }
}
