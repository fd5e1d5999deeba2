/*
 * Forwards addEntry and clear to the EntryList in zza. Both methods call zzae before touching zza.
 */
package ads.messages;

import ads_mobile_sdk.W4_2;
import ads_mobile_sdk.zzdzi;
import ads_mobile_sdk.zzdzn;

public final class EntryListBuilder extends zzdzi implements W4_2 {
    public final void addEntry(Entry entry) {
        zzae();
        ((EntryList) this.zza).addEntry(entry);
    }

    public final void clear() {
        zzae();
        ((EntryList) this.zza).clear();
    }

    public EntryListBuilder(zzdzn defaultInstance) {
        super(defaultInstance);
    }
}
