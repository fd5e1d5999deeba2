/*
 * EntryList keeps a list of Entry values in entries, built up through EntryListBuilder. addEntry
 * adds one Entry at a time, and clear swaps in a new list from zzaF, the same call the field
 * initializer uses. A shared default instance backs newBuilder and the zzn dispatch, and the zzdzj
 * parser is created once and then reused.
 */
package ads.messages;

import ads_mobile_sdk.M4_2;
import ads_mobile_sdk.W4_2;
import ads_mobile_sdk.Z4_2;
import ads_mobile_sdk.zzdzj;
import ads_mobile_sdk.zzdzn;

public final class EntryList extends zzdzn implements W4_2 {
    private static final EntryList DEFAULT_INSTANCE;
    private static volatile Z4_2 PARSER;
    private M4_2 entries = zzdzn.zzaF();

    static {
        EntryList entryList = new EntryList();
        DEFAULT_INSTANCE = entryList;
        zzdzn.zzaz(EntryList.class, entryList);
    }

    public static EntryListBuilder newBuilder() {
        return (EntryListBuilder) DEFAULT_INSTANCE.zzau();
    }

    public final void addEntry(Entry entry) {
        M4_2 current = this.entries;
        // When current.zza() returns false, entries is replaced by zzaG(current) before the add,
        // so the new Entry goes into whatever zzaG returned rather than into the earlier list
        // object.
        if (!current.zza()) {
            this.entries = zzdzn.zzaG(current);
        }
        this.entries.add(entry);
    }

    public final void clear() {
        // Reuses the initializer's zzaF call, so a cleared list starts in the same state as the
        // one in a new EntryList.
        entries = zzdzn.zzaF();
    }

    // Runtime dispatch: init flag, schema, new instance, builder, default instance and lazily created parser.
    @Override
    public final Object zzn(int i, Object obj, Object obj2) {
        Z4_2 parser;
        switch (i - 1) {
            case 0:
                return (byte) 1;
            default:
                throw null;
            case 2:
                return zzdzn.zzaA(DEFAULT_INSTANCE, "", new Object[]{"", Entry.class});
            case 3:
                return new EntryList();
            case 4:
                return new EntryListBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                parser = PARSER;
                // Checked twice, the second time under the EntryList class lock, so concurrent
                // first calls share one zzdzj parser.
                if (parser == null) {
                    synchronized (EntryList.class) {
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
