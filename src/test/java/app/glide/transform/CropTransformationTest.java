/*
 * Wraps a 200 by 100 bitmap in a resource backed by Glide's bitmap pool and crops it to 100 by 100
 * with cropType 1. The test checks that a new resource of the target size comes back and how the
 * transformation prints itself.
 */
package app.glide.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropTransformationTest {

    // Glide is a process-wide singleton; later tests set it up with their own registrations.
    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    @Test
    public void cropsToTheTargetSizeThroughGlidesPool() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Resource<Bitmap> resource = BitmapResource.obtain(source, Glide.get(context).getBitmapPool());
        CropTransformation crop = new CropTransformation();
        crop.cropType = 1;

        // The source and target sizes differ, so a new resource comes back rather than the input.
        Resource<Bitmap> result = crop.transform(context, resource, 100, 100);

        assertNotSame(resource, result);
        assertEquals(100, result.get().getWidth());
        assertEquals(100, result.get().getHeight());
        // toString reports cropType 1 as CENTER.
        assertEquals("CropTransformation(cropType=CENTER)", crop.toString());
    }
}
