package app.util4;

import app.cache.base.SearchSourceBrook;
import com.bumptech.glide.QueryRecorder;
import com.google.common.base.Strings;
import io.objectbox.flatbuffers.FlatBufferBuilder;

import io.objectbox.model.IdUid;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;

/** Small shared helpers: message formatting, media types, file text and ObjectBox model ids. */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** Fills each %s with the next argument; extra arguments are appended in brackets. */
    public static String format(String template, Object... args) {
        return Strings.lenientFormat(template, args);
    }

    public static MediaType parseMediaType(String mediaType) {
        return MediaType.get(mediaType);
    }

    /** The whole file as UTF-8 text. */
    public static String readFileText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Records a query searched in the browser (the jump-to-browser row) in the search history. */
    public static void record(String query, String text, int type) {
        QueryRecorder.record(query);
    }

    /** Reports that a related-search card came into view: 1 the browser card, 2 related search, 3 its AI form. */
    public static void reportRelatedSearchShow(int type) {
        SearchSourceBrook event = new SearchSourceBrook("related_search_show");
        event.getParams().put("type", type);
        event.report(true, false);
    }

    /** Writes an ObjectBox model IdUid struct and returns its offset. */
    public static int createIdUid(FlatBufferBuilder builder, int id, long uid) {
        return IdUid.createIdUid(builder, id, uid);
    }
}
