package io.branch.search.internal.restore;

import java.io.File;

/** The Branch file-name rules of NukeOption, for the file filters of app.restore.filter. */
public final class BncFileRules {
    /** True for branch directories and for the branch init flag file. */
    public static boolean isBncFile(File file) {
        return (file.isDirectory() && file.getName().contains("bnc")) || file.getName().equals("FLAG_BNC_INIT");
    }

    /** True if the file name includes BNC_ (the branch preference files). */
    public static boolean acceptBncName(File dir, String name) {
        return name.contains("BNC_");
    }
}
