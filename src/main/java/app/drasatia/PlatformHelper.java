/*
 * Builds Android typefaces from font files, runs an encrypted session protocol keyed by session
 * id, and answers a range of library callbacks (Glide, Gson, ViewPager2, HTTP, permissions,
 * executors) from one class. The kind chosen at construction selects which value getValue returns.
 * openSession registers a session in SessionManager.sessions, and encryptData and decryptData then
 * look it up by the returned id and share its key material. selectFont, buildFontFamily and
 * styleDistance feed createTypeface, which turns lists of font files into a styled Typeface with
 * fallbacks.
 */
package app.drasatia;

import app.search.config2.SearchPrefs;

import http.HttpCall;
import http.HttpResponse;
import okhttp3.ResponseBody;

import app.expression.ExpressionException;

import app.fonts.FontFileInfo;

import platform.PlatformHook;

import split.SplitStrategy;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.flags.CardCache;
import app.search.base.ExecutorProvider;
import app.search.base.ItemFilter;
import app.tagged.AdViewListener;
import app.tagged.TaggedWrapper;
import app.thread2.ThreadPools;
import executor.ExecutorSource;
import crypto.CryptoUtils;

import features.FeatureFlags;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.google.android.gms.internal.measurement.L2_2;
import com.google.android.gms.internal.measurement.N2_2;
import com.google.android.gms.internal.measurement.j3_2;
import com.google.android.gms.internal.measurement.k3_2;
import com.google.android.gms.internal.measurement.l3_2;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.common.base.SplittingIterator;
import com.google.common.base.SplitterStrategy;
import com.google.common.base.Splitter;
import com.google.gson.internal.ObjectConstructor;

import lifecycle.AttachListener;
import lifecycle.LifecycleHook;

import bitmap.BitmapPool;

import images.RequestManagerImpl;

import permission.PermissionChecker;
import permission.PermissionUtils;

import network.ResponseCallback;

import io.sentry.internal.debugmeta.c_2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.interfaces.ECPrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import results.CompletableResult;

import com.bumptech.glide.Registry;

import logging.Logger;

public class PlatformHelper implements BitmapPool, ResponseCallback, ItemFilter, SplitStrategy, ExecutorSource, RequestManagerRetriever.RequestManagerFactory, SplitterStrategy, ObjectConstructor, LifecycleHook, PermissionChecker, ExecutorProvider, PlatformHook, CardCache, androidx.viewpager2.widget.ViewPager2.PageTransformer {

    /**
     * Static slot holding a helper instance; nothing in this class reads it.
     */
    public static PlatformHelper instance;
    /**
     * Must be set before decryptData, which throws IllegalStateException while it is null;
     * openSession reads it only on its failure path.
     */
    public static android.content.Context appContext;

    /**
     * Selects the getValue branch (23 to 28, or anything else for the default) and what the
     * one-argument constructor allocates.
     */
    public final int kind;

    public PlatformHelper(int kind, boolean flag) {
        this.kind = kind;
    }

    /** Kind 21, the banner carousel's transformer: its pages keep ViewPager2's own slide. */
    @Override
    public void transformPage(android.view.View page, float position) {
    }

    public PlatformHelper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                new ConcurrentHashMap();
                return;

            default:
                new HashMap(0, 0.75f);
                new LinkedHashSet();
                return;
        }
    }

    /**
     * Style bit 1 asks for weight 700 instead of 400, and bit 2 asks for italic. The family must
     * hold at least one font because index 0 seeds the search. Because the comparison is strict,
     * the earliest font wins a tie.
     */
    public static Font selectFont(FontFamily family, int style) {
        FontStyle internalAnswer = new FontStyle(
                ((style & 1) != 0) ? 700 : 400,
                ((style & 2) != 0) ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT
        );
        Font closestFont = family.getFont(0);
        int minDistance = styleDistance(internalAnswer, closestFont.getStyle());
        for (int i = 1; i < family.getSize(); i++) {
            Font candidate = family.getFont(i);
            int distance = styleDistance(internalAnswer, candidate.getStyle());
            if (distance < minDistance) {
                closestFont = candidate;
                minDistance = distance;
            }
        }
        return closestFont;
    }

    /**
     * Each file is opened read-only and closed by try-with-resources once its Font is built. A
     * null descriptor or an IOException skips only that file. The first font that loads seeds the
     * builder. Returns null when no file loads, including for an empty array.
     */
    public static FontFamily buildFontFamily(FontFileInfo[] fonts, ContentResolver resolver) {
        FontFamily.Builder builder = null;
        for (FontFileInfo font : fonts) {
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(font.uri, "r", null)) {
                if (pfd == null) {
                    continue;
                }
                Font builtFont = new Font.Builder(pfd)
                        .setWeight(font.weight)
                        .setSlant(font.italic
                                ? FontStyle.FONT_SLANT_ITALIC
                                : FontStyle.FONT_SLANT_UPRIGHT
                        )
                        .setTtcIndex(font.ttcIndex)
                        .build();
                if (builder == null) {
                    builder = new FontFamily.Builder(builtFont);
                } else {
                    builder.addFont(builtFont);
                }
            } catch (IOException e) {
                Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
            }
        }
        return builder == null ? null : builder.build();
    }

    /**
     * The first list entry is the primary family and the rest are fallbacks in order; a fallback
     * that loads nothing is dropped. If the primary loads nothing, the result is null. Any
     * exception, including get(0) on an empty list, is logged and gives null.
     */
    public Typeface createTypeface(int style, Context context, List<FontFileInfo[]> familyEntries) {
        ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily family = buildFontFamily(familyEntries.get(0), resolver);
            if (family == null) {
                return null;
            }
            android.graphics.Typeface.CustomFallbackBuilder customBuilder =
                    new android.graphics.Typeface.CustomFallbackBuilder(family);
            for (int i = 1; i < familyEntries.size(); i++) {
                FontFamily fallback = buildFontFamily(familyEntries.get(i), resolver);
                if (fallback != null) {
                    customBuilder.addCustomFallback(fallback);
                }
            }
            // The style comes from the closest font actually present, so a bold request falls back
            // to whatever weight the family has.
            Font bestFont = selectFont(family, style);
            return customBuilder.setStyle(bestFont.getStyle()).build();
        } catch (Exception e) {
            Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
            return null;
        }
    }

    /**
     * Distance counts whole hundreds of weight difference, plus 2 if the slant differs. Needing
     * 700 upright scores 3 against 400 upright but 2 against 700 italic, so weight can outweigh
     * slant.
     */
    public static int styleDistance(FontStyle needed, FontStyle available) {
        int weightDistance = Math.abs(needed.getWeight() - available.getWeight()) / 100;
        int slantDistance = (needed.getSlant() == available.getSlant()) ? 0 : 2;
        return weightDistance + slantDistance;
    }

    /**
     * The payload is UTF-8 JSON with key_id and data_bytes. A session-lookup failure is thrown as
     * IllegalStateException before the try, while every later failure is wrapped as "Decryption
     * failed". The plaintext goes back as UTF-8 bytes in wrapper.target.
     */
    public static TaggedWrapper decryptData(String sessionId, AdViewListener adLink) {
        if (PlatformHelper.appContext == null) {
            throw new IllegalStateException("PackageUtils not initialized! Call init() first.");
        }
        TaggedWrapper wrapper = new TaggedWrapper(22, false);
        DrasatiaSession session = (DrasatiaSession) SessionManager.sessions.get(sessionId);
        if (session == null) {
            throw new IllegalStateException("Session not found");
        }
        wrapper.target = null;
        try {
            byte[] bytesData = (byte[]) adLink.payload;
            String jsonString = new String(bytesData, StandardCharsets.UTF_8);
            JSONObject data = new JSONObject(jsonString);

            String currentKeyId = data.getString("key_id");
            String responseKeyId = DrasatiaProtocol.getCurrentKeyId(session.serverPayload);

            // When the response names a key id other than the session's current one, a new ECDH
            // secret is derived from the session's ephemeral private key and that id's public key.
            // It replaces session.sessionKey, so later encryptData calls use it too.
            if (!currentKeyId.equals(responseKeyId)) {// New key ID needed
                String peerPublicKey = DrasatiaProtocol.findChannelPublicKey(session.serverPayload, currentKeyId);
                if (peerPublicKey.isEmpty()) {
                    throw new RuntimeException("Not find drasatia keyid");
                }

                // Generate secret key
                session.sessionKey = CryptoUtils.deriveEcdhSecret(
                        (ECPrivateKey) (session.ephemeralKeyPair.getPrivate()),
                        CryptoUtils.decodePublicKey(peerPublicKey)
                );
            }

            String encryptedDataB64 = data.getString("data_bytes");
            // data_bytes uses the URL-safe Base64 alphabet, so the standard decoder would reject
            // '-' and '_'.
            byte[] encryptedData = Base64.getUrlDecoder().decode(encryptedDataB64);
            String decryptedLogin = CryptoUtils.decryptAesGcm(session.sessionKey, encryptedData);
            wrapper.target = decryptedLogin.getBytes(StandardCharsets.UTF_8);

            System.nanoTime();
            return wrapper;
        } catch (Exception e) {
            throw new RuntimeException("Decryption failed", e);
        }
    }

    /**
     * Unlike decryptData, it does not check appContext. The payload bytes, the client's encoded
     * public key and the current key id are passed to encryptPayload with the session key. The
     * returned string goes back as UTF-8 bytes in wrapper.target.
     */
    public static TaggedWrapper encryptData(String sessionId, AdViewListener adLink) {
        DrasatiaSession session = (DrasatiaSession) SessionManager.sessions.get(sessionId);
        if (session == null) {
            throw new IllegalStateException("DrasatiaService Session id not found");
        }
        TaggedWrapper wrapper = new TaggedWrapper(22, false);
        wrapper.target = null;
        try {
            byte[] inputData = (byte[]) adLink.payload;
            Key clientPublicKey = session.ephemeralKeyPair.getPublic();
            String keyId = DrasatiaProtocol.getCurrentKeyId(session.serverPayload);
            byte[] publicKeyBytes = clientPublicKey.getEncoded();
            String enCookie = DrasatiaProtocol.encryptPayload(session.sessionKey, inputData, publicKeyBytes, keyId);
            wrapper.target = enCookie.getBytes(StandardCharsets.UTF_8);
            String b64PublicKey = Base64.getUrlEncoder().encodeToString(publicKeyBytes);
            return wrapper;
        } catch (Exception e) {
            throw new RuntimeException("Encryption failed", e);
        }
    }

    /**
     * params.i must be a non-empty cluster id and params.h is passed to the session. The session
     * is stored under a random UUID before its task starts, so the task and later calls can find
     * it.
     */
    public static String openSession(c_2 params) {
        Log.d("DrasatiaService", "start pcc_open_session");
        boolean shouldPersistKey = false;
        String clusterUuid = (String) params.i;
        if (clusterUuid.isEmpty()) {
            throw new RuntimeException("cluster uuid is empty");
        }
        Context context = PlatformHelper.appContext;
        CompletableResult configResult = new CompletableResult();
        configResult.persistKeys = shouldPersistKey;
        String sessionId = UUID.randomUUID().toString();
        DrasatiaSession session = new DrasatiaSession(clusterUuid, (String) params.h);
        SessionManager.sessions.put(sessionId, session);
        DrasatiaSessionTask sessionTask = new DrasatiaSessionTask(session, clusterUuid, null, configResult);
        // shutdown lets the already submitted task finish but accepts nothing more, so each call
        // creates its own single thread and releases it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CompletableFuture.supplyAsync(sessionTask, executor);
        executor.shutdown();
        try {
            // The caller blocks for at most 5 seconds on the session's own completion future, not
            // on the supplyAsync future. Success returns code 0 with the session id.
            session.completion.get(5, TimeUnit.SECONDS);
            Log.e("DrasatiaService", "open session successful");
            return SessionManager.buildResultJson(0, sessionId);
        } catch (Exception e) {
            Log.e("DrasatiaService", "Handle exception");
            e.printStackTrace();
            // Under the session lock the session is marked inactive, its keep-alive is stopped, a
            // pending completion is cancelled and all key material is cleared, then the session is
            // removed from the map.
            synchronized (session.lock) {
                session.active = false;
                session.keepAlive.stop();
                if (session.completion != null && !session.completion.isDone()) {
                    session.completion.cancel(true);
                }
                session.sessionKey = null;
                session.serverPayload = null;
                session.ephemeralKeyPair = null;
                session.requestJson = null;
            }
            SessionManager.sessions.remove(sessionId);
            // persistKeys starts false, so the preferences are touched only if the task sharing
            // configResult set it.
            if (configResult.persistKeys) {
                context.getApplicationContext().getSharedPreferences("PccPrefs", 0).edit().remove(null).apply();
            }
            // Known failure messages map to codes: "Chain validation failed" gives -1001, a
            // hostname lookup failure gives -1002 and a certificate timestamp message gives -1003.
            // Anything else, including a timeout whose message is null, gives -1004.
            String message = e.getMessage();
            if (message != null) {
                if (message.contains("Chain validation failed")) {
                    Log.e("DrasatiaService", "System time error");
                    return SessionManager.buildResultJson(-1001, "");
                } else if (message.contains("No address associated with hostname")) {
                    Log.e("DrasatiaService", "Network connection failed");
                    return SessionManager.buildResultJson(-1002, "");
                } else if (message.contains("certificate chaintimestamp")) {
                    Log.e("DrasatiaService", "Verify that the certificate timestamp has expired");
                    return SessionManager.buildResultJson(-1003, "");
                }
            }
            return SessionManager.buildResultJson(-1004, "Unknown error");
        }
    }

    @Override
    public void onAttachListener(AttachListener observer) {
    }

    /**
     * Background work goes to the CPU pool, while getIoExecutor and getNetworkExecutor return the
     * serial and IO pools respectively.
     */
    @Override
    public ThreadPoolExecutor getBackgroundExecutor() {
        return ThreadPools.cpuExecutor;
    }

    @Override
    public int checkPermissionWithFlag(Context context, String str, boolean z) {
        return PermissionUtils.checkPermissionWithFlag(context, str, z);
    }

    @Override
    public Object construct() {
        return new com.google.gson.internal.LinkedTreeMap(true);
    }

    @Override
    public boolean isEnabled() {
        // Reads feature flag 0 on every call, so a flag change takes effect without rebuilding
        // this object.
        return FeatureFlags.isFlagSet(0);
    }

    @Override
    public int checkPermission(Context context, String str) {
        return PermissionUtils.checkPermission(context, str);
    }

    @Override
    public Bitmap createBitmap(int i, int i2, Bitmap.Config config) {
        return Bitmap.createBitmap(i, i2, config);
    }

    @Override
    public void recycleBitmap(Bitmap bItmap) {
        bItmap.recycle();
    }

    @Override
    public void onStartHook() {

    }

    @Override
    public boolean isVisible(int i) {
        // Every index counts as visible, so this filter never hides an item.
        return true;
    }

    @Override
    public ThreadPoolExecutor getIoExecutor() {
        return ThreadPools.serialExecutor;
    }

    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        return new RequestManagerImpl(glide, lifecycle, treeNode, context);
    }

    @Override
    public Iterator l(Splitter pattern, CharSequence input) {
        return new SplittingIterator(this, pattern, input, 1);
    }

    @Override
    public void onRegister(Registry registryRegistry) {

    }

    @Override
    public void onResponseHook(ExpressionException response) {

    }

    @Override
    public Bitmap createPooledBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void onFailure(HttpCall call, IOException e) {
        Logger.warn("PrivacyHelper", "report firebase failure: " + e);
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public ThreadPoolExecutor getNetworkExecutor() {
        return ThreadPools.ioExecutor;
    }

    @Override
    public void onDestroyHook() {

    }

    @Override
    public void handleBody(HttpResponse response) {
        ResponseBody responseBody = response.body;
        if (responseBody != null) {
            SearchPrefs.getPrefs().putBoolean("privacy_firebase_reported", true);
            Logger.info("PrivacyHelper", "report firebase success: " + responseBody.toString());
        }
    }

    @Override
    public Object getValue() {
        // Every branch first calls get() on a holder and then reads its value. getClass() on the
        // result throws NullPointerException if the value is null instead of returning it. Kind 27
        // casts its Long to int, keeping the low 32 bits, so 4294967297 becomes 1. Kind 28 returns
        // its String without that check, and any kind not listed takes the default.
        switch (this.kind) {
            case 23:
                j3_2.h.get();
                Boolean boolFlag = (Boolean) l3_2.c.a();
                boolFlag.getClass();
                return boolFlag;
            case 24:
                L2_2.h.get();
                Long firstLong = (Long) N2_2.W.a();
                firstLong.getClass();
                return firstLong;
            case 25:
                L2_2.h.get();
                Long secondLong = (Long) N2_2.U.a();
                secondLong.getClass();
                return secondLong;
            case 26:
                L2_2.h.get();
                Long thirdLong = (Long) N2_2.x.a();
                thirdLong.getClass();
                return thirdLong;
            case 27:
                L2_2.h.get();
                Long fourthLong = (Long) N2_2.c.a();
                long rawValue = fourthLong.longValue();
                return Integer.valueOf((int) rawValue);
            case 28:
                L2_2.h.get();
                return (String) N2_2.B.a();
            default:
                k3_2.h.get();
                Boolean defaultFlag = (Boolean) m3_2.c.a();
                defaultFlag.getClass();
                return defaultFlag;
        }
    }

}
