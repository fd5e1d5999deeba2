// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the request builder: it keeps the request and the format and builds the request task.
package ads_mobile_sdk;

public class A6_2 implements c0_2, j6_2 {
    Object request;
    zzsq format;

    private A6_2 take(Object request) {
        if (request != null) this.request = request;
        return this;
    }

    public A6_2 zza(Object request) { return take(request); }
    @Override public A6_2 zzd(Object request) { return take(request); }
    @Override public A6_2 zze(Object request) { return take(request); }
    @Override public A6_2 zzf(Object request) { return take(request); }
    @Override public A6_2 zzg(Object request) { return take(request); }
    public A6_2 zzh(Object request) { return take(request); }
    public A6_2 zzi(Object request) { return take(request); }

    @Override public A6_2 zzc(zzsq format) {
        this.format = format;
        return this;
    }

    @Override public A6_2 zzb(boolean preload) { return this; }
    @Override public A6_2 zza() { return this; }
    public A6_2 zzg() { return this; }

    /** The request task. */
    public zzbry zzc() {
        return new zzbry(request, format);
    }
}
