/*
 * Lets callers set the RequestInfo of the Entry held in zza, calling zzae before the write.
 */
package ads.messages;

import ads_mobile_sdk.W4_2;
import ads_mobile_sdk.zzdzi;
import ads_mobile_sdk.zzdzn;

public final class EntryBuilder extends zzdzi implements W4_2 {

    public final void setRequestInfo(RequestInfo requestInfo) {
        zzae();
        ((Entry) this.zza).setRequestInfo(requestInfo);
    }

    public EntryBuilder(zzdzn defaultInstance) {
        super(defaultInstance);
    }
}
