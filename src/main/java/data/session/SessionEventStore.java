/*
 * Persists session event records as UTF-8 JSON files and keeps each session's event file count
 * within a configured limit. persistEvent encodes a record and names it from a shared counter. It
 * writes the file into the session's directory, then sorts that directory's event files and
 * deletes from the front until the limit is met. The remaining methods list open, closed and
 * report files or session directory names, and read, write or delete files. They do this through
 * the directories held by the LoadTask store.
 */
package data.session;

import app.dispatch2.StringFormatter;

import app.finder.search.CardSorter;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.installation.AdResultListener;

import report.EventRecord;

import serialization.ReportJsonTransform;

import app.gradient.GradientStopsInterpolator;

import app.restore.filter.RestoreFileFilter;

public final class SessionEventStore {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    // "event" plus the ten-digit counter
    public static final int EVENT_NAME_LENGTH = 15;
    public static final ReportJsonTransform transformer = new ReportJsonTransform();
    public static final CardSorter comparator = new CardSorter(15);
    public static final RestoreFileFilter fileFilter = new RestoreFileFilter(4);
    public final LoadTask fileStore;
    public final com.google.android.gms.internal.consent_sdk.b_2 settingsController;
    public final AdResultListener dataProvider;
    /**
     * Shared across calls; getAndIncrement gives each event persisted by this instance a distinct
     * number, starting at 0.
     */
    public final AtomicInteger eventCounter = new AtomicInteger(0);

    public SessionEventStore(LoadTask fileStore, com.google.android.gms.internal.consent_sdk.b_2 settingsController, AdResultListener dataProvider) {
        this.fileStore = fileStore;
        this.settingsController = settingsController;
        this.dataProvider = dataProvider;
    }

    /**
     * The boolean from File.delete is ignored, so a file that cannot be removed is skipped
     * silently.
     */
    public static void deleteFiles(List<File> files) {
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Reads the whole file into memory in 8 KB chunks and decodes UTF-8 only after the last chunk.
     * Multi-byte characters split across chunk boundaries therefore decode correctly.
     */
    public static String readFile(File file) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            while (true) {
                int read = fileInputStream.read(buffer);
                // read returns -1 at end of file, which ends the loop.
                if (read <= 0) {
                    return new String(byteArrayOutputStream.toByteArray(), UTF8_CHARSET);
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        }
    }

    /**
     * FileOutputStream without append truncates, so an existing file is replaced;
     * try-with-resources closes the writer even when write throws.
     */
    public static void writeFile(File file, String content) throws IOException {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), UTF8_CHARSET)) {
            outputStreamWriter.write(content);
        }
    }

    /**
     * Open and closed files are merged and sorted together, while report files are sorted
     * separately and appended. Reports therefore always follow the other two groups.
     */
    public final ArrayList listAllFiles() {
        ArrayList list = new ArrayList();
        LoadTask store = this.fileStore;
        list.addAll(LoadTask.toList(((File) store.openDir).listFiles()));
        list.addAll(LoadTask.toList(((File) store.closedDir).listFiles()));
        Collections.sort(list, comparator);
        File file = (File) store.reportDir;
        List reports = LoadTask.toList(file.listFiles());
        Collections.sort(reports, comparator);
        list.addAll(reports);
        return list;
    }

    /**
     * Session ids are directory names, sorted by natural string order and returned in descending
     * order; the set holds no duplicates.
     */
    public final NavigableSet listSessionIds() {
        File file = (File) this.fileStore.sessionsDir;
        return new TreeSet(LoadTask.toList(file.list())).descendingSet();
    }

    public final void persistEvent(EventRecord eventRecord, String sessionId, boolean appendSuffix) {
        LoadTask store = this.fileStore;
        // stopCount from the settings object is the maximum number of event files kept per
        // session.
        GradientStopsInterpolator interpolator = this.settingsController.b().a;
        ReportJsonTransform jsonTransform = transformer;
        jsonTransform.getClass();
        String json = ReportJsonTransform.ENCODER.encode(eventRecord);
        AtomicInteger atomicInteger = this.eventCounter;
        Object[] formatArgs = new Object[1];
        int andIncrement = atomicInteger.getAndIncrement();
        Locale locale = Locale.US;
        formatArgs[0] = Integer.valueOf(andIncrement);
        // Example: counter value 7 with appendSuffix true gives event0000000007_; with false it
        // gives event0000000007.
        String fileName = StringFormatter.concat("event", String.format(locale, "%010d", formatArgs), appendSuffix ? "_" : "");
        // A failed write is only logged, and the trimming below still runs.
        try {
            writeFile(store.eventFile(sessionId, fileName), json);
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, e);
        }
        RestoreFileFilter eventFilter = new RestoreFileFilter(5);
        store.getClass();
        File sessionDir = new File((File) store.sessionsDir, sessionId);
        // mkdirs makes sure the directory exists before it is listed.
        sessionDir.mkdirs();
        List eventFiles = LoadTask.toList(sessionDir.listFiles(eventFilter));
        // Files are deleted from the start of this CardSorter(16) order.
        Collections.sort(eventFiles, new CardSorter(16));
        int size = eventFiles.size();
        // Example: a limit of 3 with five matching files deletes the first two in sorted order and
        // returns once three remain. The file just written counts toward the limit.
        for (File eventFile : (List<File>) eventFiles) {
            if (size <= interpolator.stopCount) {
                return;
            }
            LoadTask.deleteFile(eventFile);
            size--;
        }
    }
}
