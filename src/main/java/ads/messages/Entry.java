/*
 * Entry holds a single RequestInfo, set through EntryBuilder, and records in bitField that it has
 * been set. A shared default instance is built when the class loads and is passed to zzdzn.zzaz.
 * newBuilder and the zzn dispatch both start from that instance, and the zzdzj parser is created
 * on first request and then reused.
 */
package ads.messages;

import ads_mobile_sdk.W4_2;
import ads_mobile_sdk.Z4_2;
import ads_mobile_sdk.zzdzj;
import ads_mobile_sdk.zzdzn;

public final class Entry extends zzdzn implements W4_2 {
    private static final Entry DEFAULT_INSTANCE;
    private static volatile Z4_2 PARSER;
    private int bitField;
    private RequestInfo requestInfo;

    static {
        // The default is created and handed to zzaz before anything else runs, because newBuilder,
        // zzn and the parser all read DEFAULT_INSTANCE.
        Entry entry = new Entry();
        DEFAULT_INSTANCE = entry;
        zzdzn.zzaz(Entry.class, entry);
    }

    public static EntryBuilder newBuilder() {
        return (EntryBuilder) DEFAULT_INSTANCE.zzau();
    }

    public final void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
        // Sets bit 0, so bitField goes from 0 to 1 on the first call. The bit stays set even when
        // requestInfo is null, since nothing here checks the argument.
        this.bitField |= 1;
    }

    // Runtime dispatch: init flag, schema, new instance, builder, default instance and lazily created parser.
    @Override
    public final Object zzn(int i, Object obj, Object obj2) {
        Z4_2 parser;
        // Subtracting 1 maps i = 1 to case 0 and i = 7 to case 6. Both i = 2 and any i outside 1
        // to 7 reach default, where throw null raises a NullPointerException.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            default:
                throw null;
            case 2:
                return zzdzn.zzaA(DEFAULT_INSTANCE, "", new Object[]{"", ""});
            case 3:
                return new Entry();
            case 4:
                return new EntryBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The volatile PARSER is read into a local and read again under the Entry class
                // lock, so threads racing here create only one zzdzj.
                parser = PARSER;
                if (parser == null) {
                    synchronized (Entry.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new zzdzj(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
        }
    }
}
