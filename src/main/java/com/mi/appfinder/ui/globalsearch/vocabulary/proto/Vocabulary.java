/*
 * Parses a vocabulary file by buffering the whole stream into memory and then scanning its
 * top-level fields. Each field-1 message becomes a VocabularyEntry, and other fields are skipped.
 */
package com.mi.appfinder.ui.globalsearch.vocabulary.proto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded vocabulary file: its entries (field 1, repeated VocabularyEntry), protobuf-encoded.
 */
public final class Vocabulary {
    private final List<VocabularyEntry> entries = new ArrayList<>();

    /**
     * Returns the live list, not a copy.
     */
    public List<VocabularyEntry> getEntriesList() {
        return entries;
    }

    public static Vocabulary parseFrom(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, and the stream is not closed here.
        while ((n = input.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        ProtoReader reader = new ProtoReader(out.toByteArray(), 0, out.size());
        Vocabulary vocabulary = new Vocabulary();
        while (!reader.atEnd()) {
            int tag = reader.readTag();
            // Tag 10 is field 1 with wire type 2. Any other field is skipped, so unknown fields
            // don't stop the parse.
            if (tag == (1 << 3 | 2)) {
                vocabulary.entries.add(VocabularyEntry.parseFrom(reader.readMessage()));
            } else {
                reader.skip(tag);
            }
        }
        return vocabulary;
    }
}
