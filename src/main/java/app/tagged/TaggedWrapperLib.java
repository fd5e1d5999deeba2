/*
 * A single wrapper type holds one untyped target plus an int tag, and each method casts target to
 * the one type it expects, so a method only works on an instance built with that type. The
 * constructors choose the target: a listener, a settings File, an icon loader factory, a frozen
 * copy of variables, or the object picked by the int constructor. Only onSuccess, onFailure and
 * toString read the tag; every other method trusts the target's type. parseComposition picks a
 * zip, gzip or plain reader from the content type or URL suffix and, when a cache key is given,
 * parses from the target's cache file and then renames it. readCachedSettings reads back the JSON
 * stored in the File built by the y5.b_2 constructor.
 */
package app.tagged;

import app.icons.IconLoaderFactory;
import J2.t_2;
import J2.z_2;
import app.picture.ProcessPictureCoroutine;
import app.expression.VariableStore;
import a1.o_2;
import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.View;
import androidx.preference.Preference;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.sidesheet.SideSheetBehavior;
import app.display.ModeHolder;
import app.result.ResultHandler;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;
import miuix.preference.BaseCheckBoxPreference;
import miuix.preference.MultiChoicePreference;
import miuix.preference.MultiChoicePreferenceCategory;
import miuix.preference.RadioSetPreferenceCategory;
import n2.x_2;
import org.json.JSONObject;
import app.tagged.b_2;
import app.tagged.c_2;

/** Members of TaggedWrapper that nothing in the app calls, kept whole. */
public class TaggedWrapperLib {
    /** The moved members, under the class name they were written for. */
    static class TaggedWrapper {
    /**
     * Chooses the branch in onSuccess, onFailure and toString; the constructors set 0, 1, 7 or 26,
     * and the int constructor leaves Java's default 0.
     */
    public int tag;
    /**
     * Each method casts this to its own expected type, so calling one on a wrapper that holds
     * another type fails with ClassCastException.
     */
    public Object target;


    /**
     * Tag 0; only the first argument is kept, the second is not stored.
     */
    public TaggedWrapper(c_2 adViewListener, r4.w_2 connectionFlagSupplier) {
        this.tag = 0;
        this.target = adViewListener;
    }

    /**
     * The settings file lives in the directory held in loadTask.h; readCachedSettings later reads
     * this File.
     */
    public TaggedWrapper(y5.b_2 loadTask) {
        this.tag = 1;
        this.target = new File((File) loadTask.h, "com.crashlytics.settings.json");
    }

    public TaggedWrapper(Context context) {
        this.tag = 7;
        this.target = new IconLoaderFactory(context, 2);
    }

    /**
     * The HashMap copy means later changes to hashMap.values do not show through, and the
     * unmodifiable view keeps callers from changing the copy.
     */
    public TaggedWrapper(VariableStore hashMap) {
        this.tag = 26;
        this.target = Collections.unmodifiableMap(new HashMap(hashMap.values));
    }

    /**
     * Needs the target stored by the int constructor with 17, since it is cast to H.y0_2; the
     * ModeHolder is built with 16 and given the converted target as its payload.
     */
    public final ModeHolder createRequest() {
        ModeHolder modeHolder = new ModeHolder(16);
        modeHolder.payload = H.D0.c((H.y0_2) this.target);
        return modeHolder;
    }

    /**
     * onError also calls this, after an error has been delivered.
     */
    public final void b() {
        ((Ob.c_2) this.target).b();
    }

    /**
     * Chooses a reader from the content type, testing zip before gzip, and falls back to the URL's
     * path with any query removed. For example, a null mimeType becomes application/json, yet a
     * url ending in anim.lottie?v=3 still takes the zip branch because split keeps only
     * anim.lottie. Each branch calls z2.b_2.a() first and records its b_2 constant for the cache
     * file name used later.
     */
    public final x_2 parseComposition(Context context, String url, InputStream inputStream, String mimeType, String cacheKey) throws IOException {
        String renameFailedMessage;
        c_2 adViewListener = (c_2) this.target;
        String contentType;
        if (mimeType != null) {
            contentType = mimeType;
        } else {
            contentType = "application/json";
        }
        b_2 loadTask;
        x_2 result;
        if (contentType.contains("application/zip")
                || contentType.contains("application/x-zip")
                || contentType.contains("application/x-zip-compressed")
                || url.split("\\?")[0].endsWith(".lottie")) {
            z2.b_2.a();
            b_2 loadTask2 = b_2.ZIP;

            // cacheKey is only tested for null and never passed on: with it set, the target's H
            // writes the stream to a file and the parser reads that file with url as its second
            // argument; without it the stream is parsed directly with null.
            if (cacheKey != null) {
                File fromCache = adViewListener.H(url, inputStream, loadTask2);
                result = n2.k_2.f(context,
                        new ZipInputStream(
                                new FileInputStream(fromCache)),
                        url);
            } else {
                result = n2.k_2.f(context,
                        new ZipInputStream(inputStream),
                        null);
            }
            // All three branches set the same message; it is used only if the rename below fails.
            renameFailedMessage = "Unable to rename cache file ";
            loadTask = loadTask2;
        } else if (contentType.contains("application/gzip")
                || contentType.contains("application/x-gzip")
                || url.split("\\?")[0].endsWith(".tgs")) {
            z2.b_2.a();
            loadTask = b_2.GZIP;

            if (cacheKey != null) {
                File fromCache2 = adViewListener.H(url, inputStream, loadTask);
                result = n2.k_2.c(
                        new GZIPInputStream(new FileInputStream(fromCache2)),
                        url);
            } else {
                result = n2.k_2.c(
                        new GZIPInputStream(inputStream),
                        null);
            }
            renameFailedMessage = "Unable to rename cache file ";
        } else {

            z2.b_2.a();
            loadTask = b_2.JSON;

            if (cacheKey != null) {
                File fromCache3 = adViewListener.H(url, inputStream, loadTask);
                // The plain branch reopens the cache file by its absolute path, with no
                // decompressing wrapper.
                result = n2.k_2.c(
                        new FileInputStream(fromCache3.getAbsolutePath()),
                        url);
            } else {
                result = n2.k_2.c(
                        inputStream,
                        null);
            }
            renameFailedMessage = "Unable to rename cache file ";
        }

        // The rename runs only when a cache key was given and the parse produced a non-null
        // result.a, so a failed parse leaves the cache file under its temporary name.
        if (cacheKey != null) {
            if (result.a != null) {


                String fileName = c_2.x(url, loadTask, true);

                File file = new File(adViewListener.C(), fileName);
                // replace removes every ".temp" in the whole absolute path, so a file named
                // anim.json.temp becomes anim.json in the same directory.
                File newFile = new File(file.getAbsolutePath().replace(".temp", ""));
                boolean renameResult = file.renameTo(newFile);
                newFile.toString();

                z2.b_2.a();
                // A failed rename only sends the message to z2.b_2.b; the parsed result is still
                // returned.
                if (!renameResult) {

                    z2.b_2.b(renameFailedMessage + file.getAbsolutePath() + " to " + newFile.getAbsolutePath() + ".");
                }
            }
        }
        return result;
    }

    /**
     * Releases one count of the latch held as target; p and onSuccess with tag 16 do the same.
     */
    public final void d() {
        ((CountDownLatch) this.target).countDown();
    }

    /**
     * Rows at or past k map to the shared Kb.d_2.k instance instead of a new one; negative i is
     * not checked. Otherwise the row starts at i times i plus h: with h = 2 and i = 4 columns, row
     * 3 passes offset 3*4+2 = 14 and width 4 to Kb.j.a.
     */
    public final Kb.d_2 getRowAt(int i) {
        Kb.h_2 listManager = (Kb.h_2) this.target;
        int rowCount = listManager.k;
        if (i >= rowCount) {
            return Kb.d_2.k;
        }
        int defaultCount = listManager.h;
        int columnCount = listManager.i;

        return new Kb.d_2((Kb.a) listManager.j_2, Kb.j.a((Kb.a) listManager.j_2,
                (i * columnCount) + defaultCount, columnCount), 1);
    }

    /**
     * Computes m - l - n clamped at zero: m = 900, l = 100, n = 50 gives 750, while n = 900 gives
     * 0 instead of a negative size.
     */
    public final int getAvailableSpace() {
        SideSheetBehavior<View> sideSheetBehavior = (SideSheetBehavior) this.target;
        int span = sideSheetBehavior.m - sideSheetBehavior.l;
        int inset = sideSheetBehavior.n;
        return Math.max(0, span - inset);
    }

    /**
     * The index comes from the view passed in, but the pager that moves is the one held in the
     * target's k, and only while its x is true. The method returns true whether or not it scrolls.
     */
    public boolean k(View view) {
        int currentItem = ((ViewPager2) view).getCurrentItem() - 1;
        j2.i_2 cardAnimator = (j2.i_2) this.target;
        ViewPager2 viewPager2 = (ViewPager2) cardAnimator.k;
        if (viewPager2.x) {
            viewPager2.e(currentItem, true);
        }
        return true;
    }

    public void n(Qb.b_2 target) {

        ((Ob.c_2) this.target).n(target);

    }

    /**
     * Each response reaches the downstream's o paired with a null error; onError sends the reverse
     * pairing.
     */
    public final void o(Object obj) {

        retrofit2.L_2 response = (retrofit2.L_2) obj;
        if (response == null) {
            // A null response fails at once. Otherwise the downstream receives the response
            // wrapped in an Ef.d_2 result.
            throw new NullPointerException("response == null");
        }
        Ef.d_2 result = new Ef.d_2(response, null);
        ((Ob.c_2) this.target).o(result);
    }

    /**
     * An error is delivered as a value and then completes the series through b(). If delivery
     * throws, including the NullPointerException for a null th, that throwable goes to
     * series.onError and b() is skipped. If that also throws, wc.b_2.z gets the second throwable
     * and both are joined in an Rb.b_2 for K.f_2.r.
     */
    public final void onError(Throwable th) {
        Ob.c_2 series = (Ob.c_2) this.target;
        try {
            if (th == null) {
                throw new NullPointerException("error == null");
            }
            series.o(new Ef.d_2(null, th));
        } catch (Throwable innerError) {
            try {
                series.onError(innerError);
            } catch (Throwable fatalError) {
                wc.b_2.z(fatalError);
                K.f_2.r(new Rb.b_2(innerError, fatalError));
            }
            return;
        }
        series.b();
    }

    /**
     * The exception is ignored, so a failure releases waiting threads exactly as d() does.
     */
    public void p(Exception ignored) {
        ((CountDownLatch) this.target).countDown();
    }

    /**
     * Tag 6 copies the list before handing it on, so later changes by the caller do not reach
     * F0.i_2; a null list throws at requireNonNull instead.
     */
    public void onSuccess(Object list) {
        switch (this.tag) {
            case 3:
                ((R.i_2) this.target).run();
                return;
            case 6:
                Objects.requireNonNull((List) list);
                ((F0.i_2) this.target).b(new ArrayList((List) list));
                return;
            case 16:
                ((CountDownLatch) this.target).countDown();
                return;
            default:
                W.e_2.j("Recorder", "Encodings end successfully.");
                int state = ((a0.s_2) this.target).u;
                throw new AssertionError("Attempted to finalize in-progress recording, but no recording is in progress.");
        }
    }

    /**
     * With tag 6 only a TimeoutException reaches d; any other failure is passed to b as an empty
     * list, the same path a successful empty result takes.
     */
    public void onFailure(Throwable th) {
        switch (this.tag) {
            case 3:
                return;
            case 6:
                if (th instanceof TimeoutException) {
                    ((F0.i_2) this.target).d(th);
                    return;
                } else {
                    ((F0.i_2) this.target).b(Collections.emptyList());
                    return;
                }
            default:
                a0.s_2 recorder = (a0.s_2) this.target;
                recorder.getClass();
                p7.a.k("In-progress recording shouldn't be null", false);
                throw null;
        }
    }

    /**
     * Keeps the category's chosen set in step with one checkbox. It works on a copy of n1, adds r1
     * when the box is checked and removes it when unchecked, and returns without calling L when
     * the set would not change. For example, with n1 = {a}, checking b's box passes {a, b} to L,
     * while checking a's box returns early.
     */
    public final void q(BaseCheckBoxPreference baseCheckBoxPreference) {
        MultiChoicePreferenceCategory multiChoicePreferenceCategory = (MultiChoicePreferenceCategory) this.target;
        multiChoicePreferenceCategory.getClass();
        ge.n_2 checkablePref = MultiChoicePreferenceCategory.K(baseCheckBoxPreference);
        HashSet hashSet = new HashSet(multiChoicePreferenceCategory.n1);
        boolean isChecked = ((MultiChoicePreference) checkablePref.h).isChecked();
        MultiChoicePreference multiChoicePref = (MultiChoicePreference) checkablePref.i;
        if (isChecked) {
            if (hashSet.contains(multiChoicePref.r1)) {
                return;
            }
            hashSet.add(multiChoicePref.r1);
        } else if (!hashSet.contains(multiChoicePref.r1)) {
            return;
        } else {
            hashSet.remove(multiChoicePref.r1);
        }
        multiChoicePreferenceCategory.L(hashSet);
    }

    /**
     * Does nothing but return true when the category has no listener l. Otherwise the change is
     * checked against the RadioSetPreferenceCategory held in Z0_3 if there is one, else against
     * the checkbox itself. The toggle happens only if that preference has no change listener k or
     * k accepts bool, yet listener j is called even when k refuses.
     */
    public boolean C(BaseCheckBoxPreference baseCheckBoxPreference, Boolean bool) {
        MultiChoicePreferenceCategory multiChoicePreferenceCategory = (MultiChoicePreferenceCategory) this.target;
        x1.i_2 listener = multiChoicePreferenceCategory.l;
        if (listener != null) {
            Preference preference = baseCheckBoxPreference.Z0_3;
            if (!(preference instanceof RadioSetPreferenceCategory)) {
                preference = baseCheckBoxPreference;
            }
            x1.h_2 changeListener = preference.k;
            if (changeListener == null || changeListener.a(preference, bool)) {
                ge.n_2 checkablePref = MultiChoicePreferenceCategory.K(baseCheckBoxPreference);
                checkablePref.toggle();
            }
            listener.j(multiChoicePreferenceCategory);
        }
        return true;
    }

    /**
     * Returns null when the file is missing or cannot be read or parsed; exceptions are logged
     * here and never rethrown. Levels 3 and 2 are Log.DEBUG and Log.VERBOSE, so those messages
     * appear only when that tag is enabled.
     */
    public JSONObject readCachedSettings() {
        JSONObject jSONObject = null;
        FileInputStream fis = null;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        try {
            File file = (File) this.target;
            if (file.exists()) {
                fis = new FileInputStream(file);
                jSONObject = new JSONObject(t5.g_2.j(fis));
            } else {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
        } finally {
            // fis is still null when the file does not exist or opening failed, and that null is
            // what reaches the close helper.
            t5.g_2.c(fis, "Error while closing settings cache file.");
        }

        return jSONObject;
    }

    /**
     * The option id is the key's name with a fixed prefix. A key named android.control.aeMode is
     * stored under camera2.captureRequest.option.android.control.aeMode, wrapped with Object.class
     * and the key itself.
     */
    public void setCaptureOption(CaptureRequest.Key key, Object value) {
        H.y0_2 options = (H.y0_2) this.target;
        String fullKeyName = "camera2.captureRequest.option." + key.getName();

        options.r(new H.g_2(fullKeyName, Object.class, key), value);
    }

    @Override
    public String toString() {
        // Tag 10 lists every element, each written by h(i).k(sb), and puts a separator after all
        // but the last: k = 3 gives "[x, y, z]" and k = 0 gives "[]". Any other tag uses Object's
        // form.
        switch (this.tag) {
            case 10: {
                StringBuilder sb = new StringBuilder();
                sb.append('[');
                int i = 0;
                while (true) {
                    Kb.h_2 listManager = (Kb.h_2) this.target;
                    if (i >= listManager.k) {
                        sb.append("]");
                        return sb.toString();
                    }
                    listManager.h(i).k(sb);

                    if (i != listManager.k - 1) {
                        sb.append(", ");
                    }
                    i++;
                }
            }
            default:
                return super.toString();
        }
    }

    /**
     * Uses neither the target nor the tag; each call builds a new fetcher for the given path with
     * mode 1.
     */
    public final com.bumptech.glide.load.data.DataFetcher<Object> l(AssetManager assetManager, String path) {
        return new com.bumptech.glide.load.data.j(assetManager, path, 1);
    }

    /**
     * The factory argument is not used; the result is built from the target AssetManager and this
     * wrapper.
     */
    public final J2.s_2 w(z_2 factory) {
        return new J2.b_2(0, (AssetManager) this.target, this);
    }

    /**
     * Feeds the key bytes and then the long's eight bytes into the digest. A null value throws
     * only after the key bytes were already added.
     */
    public final void m(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        Long l = (Long) value;
        messageDigest.update(keyBytes);
        // The target buffer is shared by every call, so the reset to position 0 and the putLong
        // run under its lock. Without the reset a second write would go past the buffer's end.
        synchronized (this.target) {
            ((Buffer) (ByteBuffer) this.target).position(0);
            messageDigest.update(((java.nio.ByteBuffer) this.target).putLong(l.longValue()).array());
        }
    }

    /**
     * Leaves tag at 0. 17 stores the H.y0_2 that createRequest and setCaptureOption cast to; any
     * other value stores a J2.p_2 built with 500L.
     */
    public TaggedWrapper(int i) {
        switch (i) {
            case 17:
                this.target = H.y0_2.k();
                break;
            default:
                this.target = new J2.p_2(500L);
        }
    }
    }
}
