/*
 * Checks that AppSearchUtils.instantiateGlideModule turns a class name into an instance of that
 * class. ManifestModule is a public static nested class whose two hooks do nothing, so the test
 * depends only on its name. The instanceof check confirms the exact type that comes back.
 */
package app.search.util;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSearchUtilsTest {

    /** A manifest-style Glide module, as the name in a manifest's meta-data names it. */
    public static class ManifestModule implements GlideModule {
        @Override
        public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        }

        @Override
        public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        }
    }

    @Test
    public void instantiatesAGlideModuleByItsClassName() {
        // getName gives the binary name, with a $ before the nested class's simple name.
        GlideModule module = AppSearchUtils.instantiateGlideModule(ManifestModule.class.getName());

        assertTrue(module instanceof ManifestModule);
    }
}
