/*
 * Builds a RequestInfo by forwarding each setter to the instance in zza after a zzae call, so
 * every write goes through that call first. The two readers skip zzae: isEnabled returns the flag
 * directly, and getEntries returns a read-only view of the entries list. zzcu and zzct arguments
 * are passed through whole, and RequestInfo reduces them to ints.
 */
package ads.messages;

import ads_mobile_sdk.W4_2;
import ads_mobile_sdk.zzct;
import ads_mobile_sdk.zzcu;
import ads_mobile_sdk.zzdzi;
import ads_mobile_sdk.zzdzn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageRequestBuilder extends zzdzi implements W4_2 {
    /**
     * String arguments are passed through unchecked. RequestInfo.setTitle, like its setUrl,
     * setLocale, setPath, setSlotId, setRegion, setName, setLabel, setAppId and setSdkVersion,
     * calls getClass and throws NullPointerException on null. The remaining string setters store
     * null as given.
     */
    public final void setTitle(String str) {
        zzae();
        ((RequestInfo) this.zza).setTitle(str);
    }

    public final void setUrl(String str) {
        zzae();
        ((RequestInfo) this.zza).setUrl(str);
    }

    public final void setLocale(String str) {
        zzae();
        ((RequestInfo) this.zza).setLocale(str);
    }

    public final void setPath(String str) {
        zzae();
        ((RequestInfo) this.zza).setPath(str);
    }

    public final void setSlotId(String str) {
        zzae();
        ((RequestInfo) this.zza).setSlotId(str);
    }

    public final void setRegion(String str) {
        zzae();
        ((RequestInfo) this.zza).setRegion(str);
    }

    /**
     * Timestamp and duration are longs handed on as given, with no range check in either class.
     */
    public final void setTimestamp(long j) {
        zzae();
        ((RequestInfo) this.zza).setTimestamp(j);
    }

    public final void setSessionId(String str) {
        zzae();
        ((RequestInfo) this.zza).setSessionId(str);
    }

    public final void setDuration(long j) {
        zzae();
        ((RequestInfo) this.zza).setDuration(j);
    }

    public final boolean isEnabled() {
        return ((RequestInfo) this.zza).isEnabled();
    }

    public final void setEnabled(boolean z) {
        zzae();
        ((RequestInfo) this.zza).setEnabled(z);
    }

    public final void setName(String str) {
        zzae();
        ((RequestInfo) this.zza).setName(str);
    }

    public final void setVersion(String str) {
        zzae();
        ((RequestInfo) this.zza).setVersion(str);
    }

    public final void setToken(String str) {
        zzae();
        ((RequestInfo) this.zza).setToken(str);
    }

    public final void setKey(String str) {
        zzae();
        ((RequestInfo) this.zza).setKey(str);
    }

    /**
     * platform.zza() runs inside RequestInfo, so a null platform throws NullPointerException
     * there, after zzae has already run.
     */
    public final void setPlatform(zzcu platform) {
        zzae();
        ((RequestInfo) this.zza).setPlatform(platform);
    }

    public final void setLabel(String str) {
        zzae();
        ((RequestInfo) this.zza).setLabel(str);
    }

    public final void setAppId(String str) {
        zzae();
        ((RequestInfo) this.zza).setAppId(str);
    }

    public final void setTag(String str) {
        zzae();
        ((RequestInfo) this.zza).setTag(str);
    }

    public final void setSdkVersion(String str) {
        zzae();
        ((RequestInfo) this.zza).setSdkVersion(str);
    }

    public final void setNote(String str) {
        zzae();
        ((RequestInfo) this.zza).setNote(str);
    }

    public final void setWidth(int i) {
        zzae();
        ((RequestInfo) this.zza).setWidth(i);
    }

    public final void setCategory(String str) {
        zzae();
        ((RequestInfo) this.zza).setCategory(str);
    }

    public final void setSummary(String str) {
        zzae();
        ((RequestInfo) this.zza).setSummary(str);
    }

    /**
     * Callers cannot add or remove entries through this view, so changes must go through
     * addAllEntries. Later additions to the underlying list still show through a view obtained
     * earlier.
     */
    public final List getEntries() {
        return Collections.unmodifiableList(((RequestInfo) this.zza).getEntries());
    }

    /**
     * Accepts only an ArrayList, although RequestInfo.addAllEntries takes any Iterable.
     */
    public final void addAllEntries(ArrayList arrayList) {
        zzae();
        ((RequestInfo) this.zza).addAllEntries(arrayList);
    }

    public final void setStatus(zzct status) {
        zzae();
        ((RequestInfo) this.zza).setStatus(status);
    }

    public final void setDescription(String str) {
        zzae();
        ((RequestInfo) this.zza).setDescription(str);
    }

    public PageRequestBuilder(zzdzn defaultInstance) {
        super(defaultInstance);
    }
}
