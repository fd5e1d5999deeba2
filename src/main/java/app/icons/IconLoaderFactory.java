package app.icons;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * sourceType 3 gives the MediaStore Uri loader and 0 gives the shortcut loader. Any other value
 * gives a ResourceLoader over the Uri to AssetFileDescriptor loader.
 */
public final class IconLoaderFactory
        implements ModelLoaderFactory {
    @Nullable
    public Context context;
    public final int sourceType;

    public IconLoaderFactory(int sourceType) {
        this.sourceType = sourceType;
    }

    public IconLoaderFactory(Context context, int sourceType) {
        this.sourceType = sourceType;
        this.context = context;
    }

    @NonNull
    @Override
    public ModelLoader build(@NonNull MultiModelLoaderFactory multiFactory) {
        switch (sourceType) {
            case 3:
                return new IconModelLoader(context, 2);
            case 0:
                // The field is assigned directly instead of through the two-argument constructor,
                // so the context is stored as given.
                IconModelLoader iconModelLoader = new IconModelLoader(1);
                iconModelLoader.context = context;
                return iconModelLoader;
            default:
                // Resource ids are loaded through whichever loader the multi factory returns for
                // Uri to AssetFileDescriptor.
                ModelLoader modelDataLoader =  multiFactory.build(Uri.class, AssetFileDescriptor.class);
                return new ResourceLoader(context.getResources(), modelDataLoader);
        }
    }

    @Override
    public void teardown() {
    }
}
