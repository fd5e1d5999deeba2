// Stand-in for the Firebase JSON value writer (firebase-encoders-json is not served): hands on to
// Gson, with the encoder's settings.
package encoders;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.io.Writer;

public class JsonValueWriter {
    public final Writer output;
    private final Gson gson;

    public JsonValueWriter(Writer output, boolean indent, String separator, boolean dropNullables, boolean escapeHtml) {
        this.output = output;
        GsonBuilder builder = new GsonBuilder();
        if (indent) builder.setPrettyPrinting();
        if (!dropNullables) builder.serializeNulls();
        if (!escapeHtml) builder.disableHtmlEscaping();
        gson = builder.create();
    }

    public void write(Object value) throws IOException {
        gson.toJson(value, output);
    }

    public void finish() throws IOException {
        output.flush();
    }
}
