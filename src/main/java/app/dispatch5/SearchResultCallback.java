package app.dispatch5;

import android.net.Uri;

import app.imagesearch2.ImageSearchViewModel;
import app.imagesearch2.SearchCallback;
import com.mi.ai.search.business.imageSearch.model.ImageSearchContent;
import com.mi.appfinder.ui.config.remote.FetchCallback;
import com.mi.appfinder.ui.config.remote.ServerConfigFetchTask;
import com.mi.appfinder.ui.config.remote.ServerConfigFetcher;

import executors.AppExecutors;
import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;

/**
 * A callback with a kind tag over a host and an argument; it keeps the last result it was handed
 * and the tasks registered on it. Kind 4 is the upload callback of an image question
 * (CompressImageTask): host is the ImageSearchViewModel, argument the question. Kind 15 answers
 * the server config request of a ServerConfigFetcher (host; argument: its FetchCallback; flag: a
 * forced fetch).
 */
public final class SearchResultCallback implements SearchCallback, Callback {
    public final int kind;
    public final Object host;
    public final Object argument;
    public final boolean flag;
    public final HashMap<Object, Boolean> tasks = new HashMap<>();
    public Object result;

    public SearchResultCallback(int kind, Object host, Object argument, boolean flag) {
        this.kind = kind;
        this.host = host;
        this.argument = argument;
        this.flag = flag;
    }

    public SearchResultCallback(int kind, Object host, Object argument) {
        this(kind, host, argument, false);
    }

    public SearchResultCallback(Object host, int kind) {
        this(kind, host, null, false);
    }

    public void onResult(Object result) {
        this.result = result;
    }

    @Override
    public void onStart() {
    }

    /**
     * Kind 4: the uploaded picture's file uri (null when the upload failed). The uri is kept on
     * the view model and the question is sent again, now with that file reference; a failed
     * upload posts status 1. Other kinds keep the result.
     */
    @Override
    public void onResult(String fileUri) {
        if (kind != 4) {
            onResult((Object) fileUri);
            return;
        }
        ImageSearchViewModel viewModel = (ImageSearchViewModel) host;
        if (fileUri == null) {
            viewModel.getQuestionResult().setValue(new ImageSearchContent(1, null, null, null));
            return;
        }
        viewModel.getUploadedFileUri().setValue(fileUri);
        viewModel.searchByQuestion((String) argument, Uri.parse(fileUri));
    }

    /** Kind 15: a failed request ends the fetch and reports false. */
    @Override
    public void onFailure(Call call, IOException e) {
        ServerConfigFetcher fetcher = (ServerConfigFetcher) host;
        fetcher.fetching = false;
        Logger.warn("ServerConfigFetcher", "onFailure() FAIL:" + e.getMessage());
        ((FetchCallback) argument).onFetchComplete(false);
    }

    /** Kind 15: a successful body is parsed and stored off the network thread, with its data version. */
    @Override
    public void onResponse(Call call, Response response) {
        ServerConfigFetcher fetcher = (ServerConfigFetcher) host;
        fetcher.fetching = false;
        FetchCallback callback = (FetchCallback) argument;
        if (response.isSuccessful() && response.body() != null) {
            AppExecutors.background.execute(new ServerConfigFetchTask(fetcher, flag, response.body(), callback, response.header("MI-DATA-VERSION")));
        } else {
            Logger.warn("ServerConfigFetcher", "onResponse() FAIL:[code]" + response.code() + "[message]" + response.message());
            callback.onFetchComplete(false);
        }
    }
}
