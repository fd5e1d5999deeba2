package com.mi.appfinder.ui.globalsearch.vocabulary.proto;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a downloaded vocabulary file: a query word (field 1) and the words it is rewritten
 * to (field 2, repeated), protobuf-encoded.
 */
public final class VocabularyEntry {
    private String originalWord = "";
    private final List<String> rewrittenWords = new ArrayList<>();

    public String getOriginalWord() {
        return originalWord;
    }

    public List<String> getRewrittenWordsList() {
        return rewrittenWords;
    }

    static VocabularyEntry parseFrom(ProtoReader reader) throws java.io.IOException {
        VocabularyEntry entry = new VocabularyEntry();
        while (!reader.atEnd()) {
            int tag = reader.readTag();
            if (tag == (1 << 3 | 2)) {
                entry.originalWord = reader.readString();
            } else if (tag == (2 << 3 | 2)) {
                entry.rewrittenWords.add(reader.readString());
            } else {
                reader.skip(tag);
            }
        }
        return entry;
    }
}
