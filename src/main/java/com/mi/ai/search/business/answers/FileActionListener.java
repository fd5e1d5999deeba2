/*
 * Callbacks for opening a file and for a click on a file's view, each given the file's FileInfo.
 */
package com.mi.ai.search.business.answers;

import android.view.View;

import com.mi.ai.search.business.answers.bean.FileInfo;

public interface FileActionListener {
    void onFileOpen(FileInfo fileInfo);

    void onFileViewClick(View view, FileInfo fileInfo);
}
