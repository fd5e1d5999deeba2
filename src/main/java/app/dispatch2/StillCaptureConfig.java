/*
 * Builds one shared set of still-capture options when the class loads. It sets surface occupancy
 * priority 4, the STILL_CAPTURE capture type, a 4:3 highest-resolution selector and STANDARD
 * dynamic range, with 0 for the target aspect ratio and the output format.
 */
package app.dispatch2;

import app.dispatch2.AdHandle;
import cameracore.ImageOutputOptions;
import cameracore.InputOptions;
import cameracore.OptionBundle;
import cameracore.StillCaptureOptions;
import cameracore.StreamUseCase;
import cameracore.UseCaseOptions;

import resolution.AspectRatioRule;
import resolution.ResolutionPolicy;
import resolution.ResolutionRule;

public final class StillCaptureConfig {

    public static final StillCaptureOptions captureOptions;

    static {
        StreamUseCase useCase = StreamUseCase.STILL_CAPTURE;

        ResolutionPolicy resolver = new ResolutionPolicy(AspectRatioRule.DEFAULT_4_3, ResolutionRule.HIGHEST);
        DynamicRangeSpec captureType = DynamicRangeSpec.STANDARD;

        ActionPrefs builder = new ActionPrefs(1);
        AdHandle store = builder.options;
        store.insert(UseCaseOptions.SURFACE_OCCUPANCY_PRIORITY, 4);
        store.insert(UseCaseOptions.CAPTURE_TYPE, useCase);
        store.insert(ImageOutputOptions.TARGET_ASPECT_RATIO, 0);
        store.insert(ImageOutputOptions.RESOLUTION_SELECTOR, resolver);
        store.insert(StillCaptureOptions.OUTPUT_FORMAT, 0);
        store.insert(InputOptions.DYNAMIC_RANGE, captureType);

        // Every user of captureOptions sees this single instance, created once during class
        // initialization.
        captureOptions = new StillCaptureOptions(OptionBundle.copyOf(store));
    }
}
