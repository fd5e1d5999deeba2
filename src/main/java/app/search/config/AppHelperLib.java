/*
 * Bundles many unrelated library callbacks in one class, and the private kind set by each
 * constructor picks the branch that getValue takes. The placement methods share one
 * PlacementParams: measure writes the content size, width and height, adding 70 to each, and
 * getTop and getLeft then read that width and height, may shrink them to fit, and return the box's
 * top or left edge. parseValueWithUnit, buildImageResult and resolveFeatureGroup are stand-alone
 * helpers. buildImageResult turns a capture request into a processed image with EXIF-corrected
 * size and crop. resolveFeatureGroup checks a session's required and preferred features and either
 * returns the resolved group or throws.
 */
package app.search.config;

import app.search.config2.SearchPrefs;

import app.media.ActionDefaults;

import app.tagged.AdViewListener;

import animation.AnimatorCallbacks;

import appconfig.AppConfigBuilder;
import appconfig.Presets;

import app.dispatch2.CaptureException;
import camera.FeatureType;
import app.dispatch2.FilterHolder;
import app.dispatch2.ImageProxy;

import capture.ActionPrefs;
import capture.ContactKey;
import capture.DurationFormatter;
import capture.ErrorEvent;

import checks.Checks;

import collections.EmptyList;


import camera.capture.ComponentContainer;

import database.EntityFactory;

import debug.DebugLog;

import errors.ElfException;

import exif.ExifTag;

import exifinterface.ExifInterface;

import features.FeatureSpec;

import app.search.config2.FinderConfig;

import imaging.ExifInfo;
import app.search.ImageUtils;
import imaging.RotationUtils;

import info.ErrorHolder;

import logging.Logger;

import mapping.UseCaseTypes;

import app.flags.ConnectionFlagSupplier;
import media.MediaSourceInitializer;

import placement.PlacementParams;
import placement.PlacementStrategy;

import app.media.MultiServiceProvider;

import quirks.QuirkRegistry;

import request.ProcessingRequest;
import request.TransformInfo;

import app.display.ModeHolder;

import results.ProcessedImage;

import feature.status.SupportedFeature;
import status.UnsupportedFeatureGroup;
import feature.status.UnsupportedUseCase;
import feature.status.UseCaseMissing;

import units.ValueWithUnit;

import usecase.FeatureGroup;
import app.capture.UseCaseType;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;

import androidx.camera.core.internal.compat.quirk.ImageCaptureRotationOptionQuirk;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.manager.l_2;
import com.google.android.gms.internal.measurement.L2_2;
import com.google.android.gms.internal.measurement.M2_2;
import com.google.android.gms.internal.measurement.N2_2;
import com.google.android.gms.internal.measurement.O2_2;
import com.google.android.gms.internal.measurement.k3_2;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;
import com.google.gson.internal.ObjectConstructor;
import com.mi.appfinder.ui.config.remote.ConfigUpdater;
import com.mi.appfinder.ui.config.remote.RemoteConfig;

import io.branch.search.sesame_lite.internal.ShortcutUsageCursor;
import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.sentry.B0_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Left out of the build (README): the library roles of AppHelper (an animator
 * callback, ads defaults, CameraX placement, capture and feature resolution, Glide lifecycle, a Gson
 * constructor, Sentry client reports, a Firebase component, media source set-up, ObjectBox cursors and
 * measurement flags), moved here unchanged; the tree creates AppHelper only as a config updater (kinds 11, 17).
 */
public final class AppHelperLib
        implements
        AnimatorCallbacks,
        ActionDefaults,
        EntityFactory,
        PlacementStrategy,
        l_2,
        ObjectConstructor,
        ConfigUpdater,
        io.sentry.clientreport.f_2,
        com.google.firebase.components.d_2,
        MediaSourceInitializer {
    /**
     * Chooses the getValue branch; kind is private and only assigned in the constructors shown, to
     * 1, 3 or 15, so getValue reaches its default branch.
     */
    private int kind;

    /**
     * Ignores the supplier and only records kind 3.
     */
    public AppHelperLib(ConnectionFlagSupplier connectionFlagSupplier) {
        this.kind = 3;
    }

    /**
     * Ignores both arguments and only records kind 15.
     */
    public AppHelperLib(com.bumptech.glide.manager.g_2 g_2Var, FragmentManager fragmentManager) {
        this.kind = 15;
    }

    /**
     * Records kind 1. The listener and the builder made below, with the primary and secondary
     * presets and a zero count, are not stored in any field.
     */
    public AppHelperLib() {
        this.kind = 1;
        new AdViewListener(1);
        AppConfigBuilder builder = new AppConfigBuilder();
        builder.primary = Presets.PRIMARY;
        builder.secondary = Presets.SECONDARY;
        builder.count = 0;
    }

    // Parses a number followed by an optional unit suffix, e.g. "12dp".
    public static ValueWithUnit parseValueWithUnit(String s) {
        // Null or empty input yields null before any parsing.
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        int length = s.length();
        int lastIndex = length - 1;
        // Scans from the end for the last digit. Everything up to and including it is parsed as
        // the number, and everything after it becomes the unit. For "12dp" the last digit is at
        // index 1, so the value is 12.0 and the unit is "dp". For "12" the digit is the last
        // character, so the unit is null. Input with no digit, such as "dp", falls out of the loop
        // and returns null.
        for (int i = lastIndex; i > -1; i--) {
            if (Character.isDigit(s.charAt(i))) {
                int end = i + 1;
                try {
                    float value = Float.parseFloat(s.substring(0, end));
                    String unit = i == lastIndex ? null : s.substring(end, length);
                    return new ValueWithUnit(unit, value);
                } catch (NumberFormatException e10) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void a() {
    }

    @Override
    public void b(io.sentry.clientreport.d_2 date, io.sentry.h_2 h_2Var) {
    }

    // 0x70 masks the vertical gravity bits; 48 is TOP.
    @Override
    public int getTop(PlacementParams placementParams) {
        // Any vertical gravity other than TOP places the box below the anchor. It starts at the
        // anchor's bottom, but never above the top of the bounds plus the top inset.
        if ((placementParams.gravity & 0x70) != 48) {
            Rect rect = placementParams.anchorRect;
            Rect rect2 = placementParams.bounds;
            Rect rect3 = placementParams.insets;
            // The content height without the 70 that measure added.
            int i10 = placementParams.height - 70;
            int bottom = rect.bottom;
            int top = rect2.top;
            int top1 = rect3.top;
            int i11 = top + top1;
            if (bottom < i11) {
                bottom = i11;
            }
            int i12 = bottom + i10;
            int bottom1 = rect2.bottom;
            int i13 = bottom1 - rect3.bottom;
            // The box no longer fits above the usable bottom, which is the bounds' bottom minus
            // the bottom inset. If the space from the anchor's top to the bounds' bottom is at
            // least the space above the anchor, the box stays below and is cut to the room left.
            // Otherwise it is moved above the anchor.
            if (i12 >= i13) {
                int top2 = rect.top;
                int i14 = top2 - top;
                if (bottom1 - top2 >= i14) {
                    int i15 = i13 - bottom;
                    // When the remaining room is under minGap, the content is sized to the whole
                    // usable height, capped at its own height, and pushed up so it ends at the
                    // usable bottom.
                    if (i15 < placementParams.minGap) {
                        i15 = Math.min(i10, rect2.height() - rect3.top - rect3.bottom);
                        bottom = rect2.bottom - rect3.bottom - i15;
                    }
                    i15 += 70;
                    placementParams.height = i15;
                } else {
                    int min = Math.min(i10, i14 - top1);
                    if (min < placementParams.minGap) {
                        min = Math.min(i10, rect2.height() - rect3.top - rect3.bottom);
                    }
                    placementParams.height = min + 70;
                    // Above the anchor, the box ends at the anchor's top.
                    bottom = rect.top - min;
                }
            }
            // Shifting by 35, half of the 70 padding, lines the content rather than the padded box
            // up with the computed edge. For example, with bounds 0..1000, no insets, an anchor
            // spanning 100..200 and a height of 370, the content fits below, so the result is 200
            // - 35 = 165.
            bottom -= 35;
            return bottom;
        }
        // TOP gravity aligns the box with the anchor's top, clamped to the top of the bounds plus
        // the top inset.
        Rect rect = placementParams.anchorRect;
        Rect rect2 = placementParams.bounds;
        Rect rect3 = placementParams.insets;
        int i10 = placementParams.height - 70;
        int top = rect.top;
        int top1 = rect2.top;
        int top2 = rect3.top;
        int i11 = top1 + top2;
        if (top >= i11) {
            i11 = top;
        }
        int i12 = i11 + i10;
        int bottom = rect2.bottom;
        int i13 = bottom - rect3.bottom;
        // Only the case where the box fits applies the 35 shift. Both refit cases below return the
        // new edge as it is and rewrite height as content plus 70.
        if (i12 < i13) {
            i11 -= 35;
        } else {
            int i14 = top - top1;
            // The space below is measured here from the anchor's top, because the box overlaps the
            // anchor instead of sitting under it.
            if (bottom - top >= i14) {
                int i15 = i13 - i11;
                if (i15 < placementParams.minGap) {
                    i15 = Math.min(i10, rect2.height() - rect3.top - rect3.bottom);
                    i11 = rect2.bottom - rect3.bottom - i15;
                }
                i15 += 70;
                placementParams.height = i15;
            } else {
                int min = Math.min(i10, i14 - top2);
                if (min < placementParams.minGap) {
                    min = Math.min(i10, rect2.height() - rect3.top - rect3.bottom);
                }
                i11 = rect.top - min;
                min += 70;
                placementParams.height = min;
            }
        }
        return i11;
    }

    @Override
    public final Object construct() {
        // Gives Gson a new, empty TreeMap on each call, so keys come out sorted.
        return new TreeMap();
    }

    @Override
    public final boolean exceedsHeight(int i10, PlacementParams placementParams) {
        // Too tall when the measured content height is above either the given limit or maxHeight.
        return placementParams.contentHeight > i10 || placementParams.contentHeight > placementParams.maxHeight;
    }

    @Override
    public final void initializeExtractor(MediaExtractor mediaExtractor, Object obj) throws IOException {
        // obj must be an AssetFileDescriptor, or the cast throws ClassCastException. The start
        // offset and length limit the extractor to the asset's byte range within the shared file.
        AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) obj;
        mediaExtractor.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
    }

    @Override
    public final void g(io.sentry.clientreport.d_2 date, io.sentry.internal.debugmeta.c_2 request) {
    }

    @Override
    public final void h() {
    }

    // Horizontal gravity: 1 is CENTER_HORIZONTAL, 5 is RIGHT.
    @Override
    public final int getLeft(PlacementParams placementParams) {
        // getAbsoluteGravity turns START and END into LEFT and RIGHT using the layout direction.
        // Masking with 7 keeps only the horizontal bits.
        int horizontalGravity = Gravity.getAbsoluteGravity(placementParams.gravity, placementParams.layoutDirection) & 7;
        if (horizontalGravity != 1) {
            if (horizontalGravity != 5) {
                Rect rect = placementParams.anchorRect;
                Rect rect2 = placementParams.bounds;
                Rect rect3 = placementParams.insets;
                int width = placementParams.width;
                // Any other horizontal gravity is treated as left-aligned. The box starts 35 left
                // of the anchor, but not further left than 35 beyond the usable left edge.
                int i11 = rect.left - 35;
                int i12 = rect2.left + rect3.left - 35;
                int i13 = (i11 < i12 ? i12 : i11) + width;
                int i14 = rect2.right - rect3.right + 35;
                // The right edge may reach at most 35 past the usable right edge. If pulling the
                // box back would push its left edge past the left limit, the left edge stays at
                // the limit and the width shrinks instead.
                if (i13 > i14) {
                    i13 = i14;
                }
                int i15 = i13 - width;
                if (i15 < i12) {
                    placementParams.width = i13 - i12;
                } else {
                    i12 = i15;
                }
                return i12;
            }
            Rect rect = placementParams.anchorRect;
            Rect rect2 = placementParams.bounds;
            Rect rect3 = placementParams.insets;
            int width = placementParams.width;
            // RIGHT gravity ends the box 35 past the anchor's right edge, capped at 35 past the
            // usable right edge. The left edge is then clamped to 35 before the usable left edge.
            int i11 = rect.right + 35;
            int i12 = rect2.right - rect3.right;
            int i13 = i12 + 35;
            int i14 = (i11 > i13 ? i13 : i11) - width;
            int i15 = rect2.left + rect3.left - 35;
            if (i14 < i15) {
                i14 = i15;
            }
            // When clamping the left edge pushed the box past the right limit, the width is cut to
            // end at that limit.
            placementParams.width = i14 + width > i13 ? i13 - i14 : width;
            return i14;
        }
        Rect rect = placementParams.anchorRect;
        Rect rect2 = placementParams.bounds;
        Rect rect3 = placementParams.insets;
        int width = placementParams.width;
        // Centres the box on the anchor. For example, an anchor centred at 500 with a width of 200
        // gives a left edge of 400. The right overflow is fixed first and the left clamp second,
        // so when both apply the left limit wins and the width is cut.
        int i11 = rect.centerX() - width / 2;
        int i12 = rect2.right - rect3.right + 35;
        if (i11 + width > i12) {
            i11 = i12 - width;
        }
        int i13 = rect2.left + rect3.left - 35;
        if (i11 < i13) {
            i11 = i13;
        }
        placementParams.width = i11 + width > i12 ? i12 - i11 : width;
        return i11;
    }

    @Override
    public final void measure(PlacementParams placementParams) {
        // Each segment is a pair. Element 0 is a width, capped at limit, and the widest one
        // counts. Element 1 is a height, and all of them are summed.
        int[][] iArr = placementParams.segments;
        if (iArr != null) {
            int i10 = placementParams.limit;
            int i11 = placementParams.maxHeight;
            int i12 = 0;
            int i13 = 0;
            for (int[] iArr2 : iArr) {
                int min = Math.min(iArr2[0], i10);
                i13 = Math.max(min, i13);
                i12 += iArr2[1];
            }
            // contentHeight keeps the full sum, while height is capped at maxHeight plus 70. For
            // example, segments {120,40} and {300,50} with a limit of 250, maxHeight 80 and
            // minSize 100 give contentHeight 90, height 150, contentWidth 250 and width 320.
            placementParams.contentHeight = i12;
            if (i12 > i11) {
                i12 = i11;
            }
            placementParams.height = i12 + 70;
            int max = Math.max(i13, placementParams.minSize);
            placementParams.contentWidth = max;
            placementParams.width = max + 70;
            return;
        }
        // Without segments the fallback rectangle's size is used directly, with no 70 added.
        Rect rect = placementParams.fallbackRect;
        placementParams.width = rect.width();
        placementParams.contentHeight = rect.height();
        placementParams.height = rect.height();
    }

    @Override
    public final Object k(ComponentContainer componentContainer) {
        // Builds the analytics connector component from the container through the registrar's own
        // factory lambda.
        return AnalyticsConnectorRegistrar._lambda$getComponents$0(componentContainer);
    }

    @Override
    public Cursor createCursor(Transaction transaction, long j10, BoxStore boxStore) {
        // Opens ObjectBox cursors of the shortcut-usage entity for the given transaction and
        // store.
        return new ShortcutUsageCursor(transaction, j10, boxStore);
    }

    @Override
    public void o(io.sentry.clientreport.d_2 date, B0_2 b0_2Var) {
    }

    @Override
    public io.sentry.internal.debugmeta.c_2 p(io.sentry.internal.debugmeta.c_2 request) {
        // Returns the request unchanged.
        return request;
    }

    @Override
    public Object getValue() {
        // Each case first calls get() on a flag holder's supplier and then reads one flag.
        // getClass() on a Boolean or Long throws NullPointerException when the flag is null. The
        // String cases can return null. Case 26 narrows a long flag to an int.
        switch (this.kind) {
            case 23:
                M2_2.h.get();
                Boolean bool = (Boolean) O2_2.b.a();
                bool.getClass();
                return bool;
            case 24:
                L2_2.h.get();
                return (String) N2_2.V.a();
            case 25:
                L2_2.h.get();
                Long l7 = (Long) N2_2.w.a();
                l7.getClass();
                return l7;
            case 26:
                L2_2.h.get();
                return (int) ((Long) N2_2.j.a()).longValue();
            case 27:
                L2_2.h.get();
                Long l10 = (Long) N2_2.d.a();
                l10.getClass();
                return l10;
            case 28:
                L2_2.h.get();
                return (String) N2_2.D.a();
            default:
                k3_2.h.get();
                Boolean bool2 = (Boolean) m3_2.b.a();
                bool2.getClass();
                return bool2;
        }
    }

    @Override
    public void onProgress(float f10) {
    }

    @Override
    public void initializeRetriever(MediaMetadataRetriever mediaMetadataRetriever, Object obj) {
        // Like initializeExtractor, obj must be an AssetFileDescriptor, and only its offset and
        // length range is read.
        AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) obj;
        mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
    }

    public Object buildImageResult(Object obj) throws CaptureException {
        // obj must be a ProcessingRequest carrying the image and its transform.
        ProcessingRequest processingRequest = (ProcessingRequest) obj;
        ImageProxy imageProxy = processingRequest.image;
        TransformInfo transformInfo2 = processingRequest.transform;
        ExifInfo exifInfo;
        // Only formats that isJpegOrRgba accepts are parsed for EXIF; for any other format
        // exifInfo stays null.
        if (ImageUtils.isJpegOrRgba(imageProxy.getFormat())) {
            try {
                ExifTag exifTag = ExifInfo.TAG;
                ByteBuffer buffer = imageProxy.getPlanes()[0].getBuffer();
                ((Buffer) buffer).rewind();
                byte[] bytes = new byte[buffer.capacity()];
                buffer.get(bytes);
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                exifInfo = new ExifInfo(new ExifInterface(stream));
                ((Buffer) imageProxy.getPlanes()[0].getBuffer()).rewind();
            } catch (IOException e10) {
                // A parse failure is rethrown as a CaptureException, with the IOException as its
                // cause.
                throw new CaptureException("Failed to extract EXIF data.", e10);
            }
        } else {
            exifInfo = null;
        }
        // When the rotation-option quirk is registered, the image skips EXIF correction and takes
        // the unrotated path below.
        if (((ImageCaptureRotationOptionQuirk) QuirkRegistry.INSTANCE.get(ImageCaptureRotationOptionQuirk.class)) != null) {
            ContactKey contactKey = DurationFormatter.DEFAULT_KEY;
        } else if (ImageUtils.isJpegOrRgba(imageProxy.getFormat())) {
            Checks.checkNotNull(exifInfo, "JPEG image must have exif.");
            Size size2 = new Size(imageProxy.getWidth(), imageProxy.getHeight());
            // The net rotation is the requested rotation minus the EXIF orientation. If it
            // normalizes to a quarter turn, width and height swap. For example, 4000x3000 with 90
            // requested and orientation 0 gives a size of 3000x4000.
            int rotation = transformInfo2.rotationDegrees - exifInfo.getOrientation();
            Size size;
            if (RotationUtils.isRotated90(RotationUtils.normalizeRotation(rotation))) {
                size = new Size(size2.getHeight(), size2.getWidth());
            } else {
                size = size2;
            }
            // Maps the crop rectangle into the rotated frame. sort() reorders the edges, which a
            // rotation can flip, so left is not above right and top is not above bottom. The
            // result is then rounded to whole pixels.
            Matrix rectMatrix = RotationUtils.getRectMatrix(new RectF(0.0f, 0.0f, size2.getWidth(), size2.getHeight()), new RectF(0.0f, 0.0f, size.getWidth(), size.getHeight()), rotation, false);
            RectF rectF = new RectF(transformInfo2.cropRect);
            rectMatrix.mapRect(rectF);
            rectF.sort();
            Rect rect2 = new Rect();
            rectF.round(rect2);
            int orientation = exifInfo.getOrientation();
            // The copied transform matrix is applied first and the rotation mapping second, so
            // output coordinates end up in the rotated frame.
            Matrix matrix = new Matrix(transformInfo2.matrix);
            matrix.postConcat(rectMatrix);
            ErrorEvent errorEvent;
            // Reuses the event carried by the image info when it has one; otherwise a new
            // MultiServiceProvider(6) is used.
            if (imageProxy.getImageInfo() instanceof ErrorHolder) {
                errorEvent = ((ErrorHolder) imageProxy.getImageInfo()).event;
            } else {
                errorEvent = new MultiServiceProvider(6);
            }
            imageProxy.getFormat();
            return new ProcessedImage(imageProxy, exifInfo, imageProxy.getFormat(), size, rect2, orientation, matrix, errorEvent);
        }
        // Without EXIF correction, the transform's crop, rotation and matrix pass through
        // unchanged at the image's own size. A JPEG or RGBA image still has to have EXIF here.
        Rect rect3 = transformInfo2.cropRect;
        ErrorEvent errorEvent;
        if (imageProxy.getImageInfo() instanceof ErrorHolder) {
            errorEvent = ((ErrorHolder) imageProxy.getImageInfo()).event;
        } else {
            errorEvent = new MultiServiceProvider(6);
        }
        int i11 = transformInfo2.rotationDegrees;
        Matrix matrix2 = transformInfo2.matrix;
        Size size3 = new Size(imageProxy.getWidth(), imageProxy.getHeight());
        if (ImageUtils.isJpegOrRgba(imageProxy.getFormat())) {
            Checks.checkNotNull(exifInfo, "JPEG image must have Exif.");
        }
        return new ProcessedImage(imageProxy, exifInfo, imageProxy.getFormat(), size3, rect3, i11, matrix2, errorEvent);
    }

    public static FeatureGroup resolveFeatureGroup(FilterHolder sessionConfig, ActionPrefs lensFacing) {
        // The fallback resolver, built from the lens facing, runs only after every earlier check
        // passes.
        ModeHolder defaultResolver = new ModeHolder(lensFacing, 4);

        DebugLog.d(
                "ResolvedFeatureGroup",
                "resolveFeatureGroup: sessionConfig = " + sessionConfig + ", lensFacing = "
                        + lensFacing.getLensFacing());

        // A session with neither required nor preferred features resolves to no group and returns
        // null rather than throwing.
        if (sessionConfig.required.isEmpty() && sessionConfig.preferred.isEmpty()) {
            return null;
        }

        if (sessionConfig.required.isEmpty() && sessionConfig.preferred.isEmpty()) {
            throw new IllegalArgumentException(
                    "Must have at least one required or preferred feature");
        }

        Object result = null;
        // The first use case whose type maps to UNDEFINED ends the search, and the whole call then
        // fails as unsupported.
        for (Object useCase : sessionConfig.all) {
            FeatureType featureType = (FeatureType) useCase;
            UseCaseType.instance.getClass();
            if (UseCaseTypes.toUseCaseType(featureType) == UseCaseType.UNDEFINED) {
                result = new UnsupportedUseCase(featureType);
                break;
            }
        }

        if (result == null) {
            // The first required feature for which createFeatureResult reports a missing use case
            // becomes the result, and later required features are not checked.
            for (Object requiredFeature : sessionConfig.required) {
                UseCaseMissing featureResult = ModeHolder
                        .createFeatureResult((FeatureSpec) requiredFeature, sessionConfig.all);
                if (featureResult != null) {
                    result = featureResult;
                    break;
                }
            }
        }

        if (result == null) {
            List filteredPreferredFeatures = new ArrayList();
            // Preferred features that report a missing use case are only logged and dropped. Only
            // the remaining ones reach the fallback resolver.
            for (Object preferredFeature : sessionConfig.preferred) {
                UseCaseMissing featureResult = ModeHolder
                        .createFeatureResult((FeatureSpec) preferredFeature, sessionConfig.all);
                if (featureResult != null) {
                    DebugLog.d("DefaultFeatureGroupResolver",
                            "resolveFeatureGroup: filtered out preferred feature due to "
                                    + featureResult);
                } else {
                    filteredPreferredFeatures.add(preferredFeature);
                }
            }
            DebugLog.d("DefaultFeatureGroupResolver",
                    "resolveFeatureGroup: filteredPreferredFeatures = "
                            + filteredPreferredFeatures);

            result = defaultResolver.resolveFeatureGroup(sessionConfig,
                    filteredPreferredFeatures, 0, EmptyList.INSTANCE);
        }

        // Only a SupportedFeature result returns a group. Every other outcome throws
        // IllegalArgumentException with a message for its case, and any unrecognised result type
        // throws ElfException.
        if (result instanceof SupportedFeature) {
            FeatureGroup feature = ((SupportedFeature) result).resolvedFeatureGroup;
            DebugLog.d("ResolvedFeatureGroup", "resolvedFeatureGroup = " + feature);
            return feature;
        } else if (result instanceof UnsupportedFeatureGroup) {
            throw new IllegalArgumentException("Feature group is not supported");
        } else if (result instanceof UnsupportedUseCase) {
            throw new IllegalArgumentException(
                    ((UnsupportedUseCase) result).unsupportedUseCase
                            + " is not supported");
        } else if (result instanceof UseCaseMissing) {
            UseCaseMissing missing = (UseCaseMissing) result;
            throw new IllegalArgumentException(
                    missing.useCaseMissing + " must be added for "
                            + missing.featureRequiring);
        } else {
            throw new ElfException('\0', 20);
        }
    }
}
