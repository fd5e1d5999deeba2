/*
 * Coroutine body that downloads a zip archive from a URL into the app's files directory, unpacks
 * it into a jni subdirectory, deletes the archive and returns true. Any throwable along the way
 * becomes a failure result; the jni directory is then wiped, the error is logged and false is
 * returned. create copies the captured application, file name and URL into a fresh instance, with
 * the scope in L$0. invoke runs that instance's invokeSuspend at once, so all the work happens in
 * one pass with no suspension point.
 */
package app.so;

import android.app.Application;

import app.coroutine2.ResultUtils;
import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import logging.Logger;
import app.search.ImageUtils;
import app.util5.CommonUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class SoDownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Application $context;
    public final String $downloadUrl;
    public final String $soFileName;
    public Object L$0;

    public SoDownloadCoroutine(Application application, String soFileName, String downloadUrl, Continuation continuation) {
        super(2, continuation);
        this.$context = application;
        this.$soFileName = soFileName;
        this.$downloadUrl = downloadUrl;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SoDownloadCoroutine soDownloadCoroutine = new SoDownloadCoroutine(this.$context, this.$soFileName, this.$downloadUrl, continuation);
        soDownloadCoroutine.L$0 = obj;
        return soDownloadCoroutine;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SoDownloadCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CommonUtils.throwOnFailure(obj);
        boolean success = true;
        File jniDir = new File(this.$context.getFilesDir(), "jni");
        jniDir.mkdirs();
        File archiveFile = new File(this.$context.getFilesDir(), this.$soFileName);
        // Connect, read and write each get 60 seconds, and the client retries a failed connection.
        OkHttpClient.Builder jobFactory = new OkHttpClient.Builder();
        jobFactory.connectTimeout(60L, TimeUnit.SECONDS);
        jobFactory.readTimeout(60L, TimeUnit.SECONDS);
        jobFactory.writeTimeout(60L, TimeUnit.SECONDS);
        jobFactory.retryOnConnectionFailure(true);
        OkHttpClient client = jobFactory.build();
        String downloadUrl = this.$downloadUrl;
        Object result;
        try {
            // Clear previously extracted files, deepest entries first
            FileWalkDirection direction = FileWalkDirection.BOTTOM_UP;
            // The walk includes jniDir itself, so the directory is removed once it is empty; the
            // mkdirs calls during extraction recreate it.
            Iterator staleFiles = FilesKt.walk(jniDir, direction).iterator();
            while (staleFiles.hasNext()) {
                ((File) staleFiles.next()).delete();
            }
            Request.Builder httpRequest = new Request.Builder();
            httpRequest.url(downloadUrl);
            Response execute = client.newCall(httpRequest.build()).execute();
            Throwable responseError = null;
            try {
                // A non-2xx status becomes an IOException such as "HTTP 404", which lands in the
                // failure branch below.
                if (!execute.isSuccessful()) {
                    throw new IOException("HTTP " + execute.code());
                }
                ResponseBody response = execute.body();
                // With no body nothing is written, and the archive read below decides the outcome.
                if (response != null) {
                    InputStream byteStream = response.byteStream();
                    if (byteStream != null) {
                        Throwable streamError = null;
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(archiveFile);
                            Throwable outputError = null;
                            try {
                                // Each stream keeps the throwable it saw and passes it to
                                // closeFinally. The stream is closed on both the normal and the
                                // failing path, and the original error is rethrown.
                                ByteStreamsKt.copyTo(byteStream, fileOutputStream, 8192);
                            } catch (Throwable error) {
                                outputError = error;
                                throw error;
                            } finally {
                                ImageUtils.closeFinally(fileOutputStream, outputError);
                            }
                        } catch (Throwable error) {
                            streamError = error;
                            throw error;
                        } finally {
                            ImageUtils.closeFinally(byteStream, streamError);
                        }
                    }
                }
            } catch (Throwable error) {
                responseError = error;
                throw error;
            } finally {
                ImageUtils.closeFinally(execute, responseError);
            }
            ZipInputStream zipArchiveReader = new ZipInputStream(new FileInputStream(archiveFile));
            Throwable zipError = null;
            try {
                byte[] buffer = new byte[8192];
                String jniPath = jniDir.getCanonicalPath();
                while (true) {
                    ZipEntry nextEntry = zipArchiveReader.getNextEntry();
                    if (nextEntry == null) {
                        break;
                    }
                    File entryFile = new File(jniDir, nextEntry.getName());
                    // Canonical paths resolve ".." and links, so an entry that would land outside
                    // jni is rejected. The separator matters: with jni at /files/jni, an entry
                    // resolving to /files/jni_old/a.so starts with /files/jni but not with
                    // /files/jni/, so it is refused. An entry "../a.so" that resolves to
                    // /files/a.so is refused too.
                    String entryPath = entryFile.getCanonicalPath();
                    if (!entryPath.equals(jniPath) && !entryPath.startsWith(jniPath + File.separator)) {
                        throw new IOException("Zip entry outside target directory: " + nextEntry.getName());
                    }
                    // Directory entries only create the directory. File entries also create any
                    // missing parents, which matters because the wipe above removed jni.
                    if (nextEntry.isDirectory()) {
                        entryFile.mkdirs();
                        continue;
                    }
                    File parentFile = entryFile.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream entryOutput = new FileOutputStream(entryFile);
                    Throwable entryError = null;
                    try {
                        // Copies the current entry through an 8 KB buffer until read returns -1 at
                        // the end of that entry.
                        while (true) {
                            int read = zipArchiveReader.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            entryOutput.write(buffer, 0, read);
                        }
                    } catch (Throwable error) {
                        entryError = error;
                        throw error;
                    } finally {
                        ImageUtils.closeFinally(entryOutput, entryError);
                    }
                }
            } catch (Throwable error) {
                zipError = error;
                throw error;
            } finally {
                ImageUtils.closeFinally(zipArchiveReader, zipError);
            }
            // The result records whether the archive was deleted, but only a failure changes the
            // outcome, so a failed delete still returns true.
            result = Boolean.valueOf(archiveFile.delete());
        } catch (Throwable error) {
            // Stores the throwable as a failure value, which exceptionOrNull hands back below.
            result = CommonUtils.wrapFailure(error);
        }
        Throwable failure = ResultUtils.exceptionOrNull(result);
        if (failure != null) {
            // Remove partially extracted files
            FileWalkDirection direction = FileWalkDirection.BOTTOM_UP;
            // As in the first wipe, jniDir itself is part of the walk.
            Iterator extractedFiles = FilesKt.walk(jniDir, direction).iterator();
            while (extractedFiles.hasNext()) {
                ((File) extractedFiles.next()).delete();
            }
            String str2 = "SoDownloader";
            // A null message from the helper falls back to an empty string before logging.
            String message = com.xiaomi.onetrack.MiscHelpers.k("downloadAndExtract failed: ", failure.getMessage());
            if (message == null) {
                message = "";
            }
            Logger.logError(str2, message);
            success = false;
        }
        return success;
    }
}
