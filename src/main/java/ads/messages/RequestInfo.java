/*
 * RequestInfo holds the request fields that PageRequestBuilder fills in: many strings that start
 * empty, several ints and longs, an enabled flag, a Header and a list of entries. One default
 * instance is created when the class loads; newBuilder and zzn build on it, and the zzdzj parser
 * is created lazily, once. Setters write fields directly. Some reject null strings and others
 * accept them, and platform and status are stored as the ints their zza methods return.
 */
package ads.messages;

import ads_mobile_sdk.L4_2;
import ads_mobile_sdk.W4_2;
import ads_mobile_sdk.Z4_2;
import ads_mobile_sdk.zzct;
import ads_mobile_sdk.zzcu;
import ads_mobile_sdk.zzdxt;
import ads_mobile_sdk.zzdzj;
import ads_mobile_sdk.zzdzn;

import java.util.List;

public final class RequestInfo extends zzdzn implements W4_2 {
    private static final RequestInfo DEFAULT_INSTANCE;
    private static volatile Z4_2 PARSER;
    private int bitField;
    private int flags;
    private int level;
    private int width;
    private int source;
    private int type;
    private long duration;
    private long expiry;
    private long timestamp;
    private boolean enabled;
    private Header header;
    private String name = "";
    private String version = "";
    private String token = "";
    private String key = "";
    private String label = "";
    private String appId = "";
    private String tag = "";
    private String sdkVersion = "";
    private String note = "";
    private String category = "";
    private String summary = "";
    private L4_2 entries = zzdzn.zzaD();
    private String description = "";
    private String title = "";
    private String url = "";
    private String locale = "";
    private String path = "";
    private String slotId = "";
    private String region = "";
    private String extra = "";
    private String sessionId = "";

    static {
        RequestInfo requestInfo = new RequestInfo();
        DEFAULT_INSTANCE = requestInfo;
        zzdzn.zzaz(RequestInfo.class, requestInfo);
    }

    public static PageRequestBuilder newBuilder() {
        return (PageRequestBuilder) DEFAULT_INSTANCE.zzau();
    }

    public final void setSlotId(String str) {
        // getClass() is called only for its side effect. A null str throws NullPointerException
        // before slotId changes, so the field keeps its previous value.
        str.getClass();
        this.slotId = str;
    }

    public final void setPlatform(zzcu platform) {
        // Only the int from platform.zza() is kept, in the field named type. A null platform
        // throws NullPointerException here.
        this.type = platform.zza();
    }

    public final void setAppId(String str) {
        str.getClass();
        this.appId = str;
    }

    public final void setSdkVersion(String str) {
        str.getClass();
        this.sdkVersion = str;
    }

    public final void setWidth(int i) {
        this.width = i;
    }

    public final void setStatus(zzct status) {
        // The int from status.zza() is stored in source, a field whose name differs from the
        // setter's.
        this.source = status.zza();
    }

    public final void setLocale(String str) {
        str.getClass();
        this.locale = str;
    }

    public final void setRegion(String str) {
        str.getClass();
        this.region = str;
    }

    public final void setTimestamp(long j) {
        this.timestamp = j;
    }

    public final void setSessionId(String str) {
        // Unlike setSlotId, this setter has no null check, so a null sessionId is stored and
        // replaces the empty-string default.
        this.sessionId = str;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final List getEntries() {
        // Returns the field itself with no wrapper; PageRequestBuilder.getEntries adds the
        // unmodifiable view.
        return this.entries;
    }

    public final void setDuration(long j) {
        this.duration = j;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    public final void setName(String str) {
        str.getClass();
        this.name = str;
    }

    public final void setVersion(String str) {
        this.version = str;
    }

    public final void setToken(String str) {
        this.token = str;
    }

    public final void setKey(String str) {
        this.key = str;
    }

    public final void setLabel(String str) {
        str.getClass();
        this.label = str;
    }

    public final void setTag(String str) {
        this.tag = str;
    }

    // Runtime dispatch: init flag, schema, new instance, builder, default instance and lazily created parser.
    @Override
    public final Object zzn(int i, Object obj, Object obj2) {
        Z4_2 parser;
        // Subtracting 1 maps i = 1 to case 0 and i = 7 to case 6. Both i = 2 and any value outside
        // 1 to 7 fall to default, whose throw null raises NullPointerException.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            default:
                throw null;
            case 2:
                return zzdzn.zzaA(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", ""});
            case 3:
                return new RequestInfo();
            case 4:
                return new PageRequestBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                parser = PARSER;
                // Reading the volatile PARSER into a local and checking again under the
                // RequestInfo class lock keeps racing threads from creating two parsers.
                if (parser == null) {
                    synchronized (RequestInfo.class) {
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

    public final void setNote(String str) {
        this.note = str;
    }

    public final void setCategory(String str) {
        this.category = str;
    }

    public final void setSummary(String str) {
        this.summary = str;
    }

    public final void addAllEntries(Iterable iterable) {
        L4_2 current = this.entries;
        // When current.zza() returns false, entries is replaced by zzaE(current) first, so
        // zzdxt.zzan is handed the replacement list rather than the earlier one.
        if (!current.zza()) {
            this.entries = zzdzn.zzaE(current);
        }
        zzdxt.zzan(iterable, this.entries);
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final void setTitle(String str) {
        // Uses the same null guard as setSlotId, as do setUrl and setPath, while setDescription
        // just above accepts null.
        str.getClass();
        this.title = str;
    }

    public final void setUrl(String str) {
        str.getClass();
        this.url = str;
    }

    public final void setPath(String str) {
        str.getClass();
        this.path = str;
    }
}
