package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import app.icons.ActivityIconKey;
import app.icons.IconLoaderFactory;
import app.icons.IconModelLoader;
import app.icons.ShortcutKey;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, which Glide creates when it starts: it registers the finder's icon
 * loaders, so app icons (ActivityIconKey) and shortcut icons (ShortcutKey) load, and are cached,
 * through Glide.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(ActivityIconKey.class, InputStream.class, new IconLoaders(context));
        registry.prepend(ShortcutKey.class, InputStream.class, new IconLoaderFactory(context, 0));
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    /** The app icon loader's factory; shortcut icons come from IconLoaderFactory's kind 0. */
    private static final class IconLoaders implements ModelLoaderFactory {
        private final Context context;

        IconLoaders(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new IconModelLoader(context, 0);
        }

        @Override
        public void teardown() {
        }
    }
}
