/*
 * Glide loader factory with two modes. The no-argument constructor gives sourceType 0 and builds
 * an IconModelLoader for activity icons. The context constructor gives sourceType 1 and builds a
 * modelload.ResourceLoader, which opens raw resources as InputStreams and closes them through this
 * class's ResourceOpener methods.
 */
package app.icons;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import modelload.ResourceLoader;
import modelload.ResourceOpener;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceIdLoader implements ModelLoaderFactory, ResourceOpener {

    @Nullable
    public Context context;
    public final int sourceType;

    public ResourceIdLoader(Context context) {
        this.sourceType = 1;
        this.context = context;
    }

    public ResourceIdLoader() {
        this.sourceType = 0;
    }

    @NonNull
    @Override
    public final ModelLoader build(@NonNull MultiModelLoaderFactory multiFactory) {
        switch (sourceType) {
            case 0:
                IconModelLoader iconModelLoader = new IconModelLoader(0);
                iconModelLoader.context = context;
                return iconModelLoader;
            default:
                // Any sourceType other than 0 goes here, passing this object as the opener.
                return new ResourceLoader(context, this);
        }
    }

    @Override
    public void teardown() {
    }

    @Override
    public void close2(@NonNull Object data) throws IOException {
        // The cast assumes the data came from openResource, which always returns an InputStream.
        InputStream stream = (InputStream) data;
        stream.close();
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public Object openResource(int resourceId, Resources.Theme theme, @NonNull Resources resources) {
        // The theme is ignored. An unknown id makes openRawResource throw
        // Resources.NotFoundException.
        return resources.openRawResource(resourceId);

    }
}
