/*
 * Click handler that forwards a file click to the listener held by its FileListAdapter. Both kinds
 * call onFileOpen with the stored file. Nothing happens when the adapter has no listener.
 */
package com.mi.ai.search.business.answers;

import android.view.View;

import com.mi.ai.search.business.answers.bean.FileInfo;

public final class FileClickListener implements View.OnClickListener {

    public final int kind;
    public final FileInfo file;
    public final FileListAdapter host;

    public FileClickListener(FileListAdapter fileListAdapter, FileInfo fileInfo, int i) {
        this.kind = i;
        this.host = fileListAdapter;
        this.file = fileInfo;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // The listener is read from the adapter at click time rather than captured, so a
                // listener set after binding is still used.
                FileActionListener fileActionListener = this.host.listener;
                if (fileActionListener != null) {
                    fileActionListener.onFileOpen(this.file);
                    return;
                }
                return;
            default:
                FileActionListener fileActionListener2 = this.host.listener;
                if (fileActionListener2 != null) {
                    fileActionListener2.onFileOpen(this.file);
                    return;
                }
                return;
        }
    }
}
