/*
 * Lazily supplies views of an image search result activity: each instance is bound to one activity
 * and one integer selector, and invoke() returns the view that the selector picks. Any selector
 * outside 0 to 12 takes a different path: it builds a PreferenceHolder over the activity with two
 * ComponentModule entries and returns the result of build(). Nothing is cached here, so each call
 * repeats the lookup or the build.
 */
package imagesearch.ui;

import android.app.Activity;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.mi.ai.search.business.imageSearch.searchresult.ImageSearchResultActivity;

import app.tabs.PreferenceHolder;

import plugin.ComponentModule;
import kotlin.jvm.functions.Function0;

public final class ImageSearchViewProvider implements Function0<Object> {
  /**
   * Fixed at construction; it alone decides which branch invoke() takes.
   */
  public final int $id;
  /**
   * Activity whose current view hierarchy is searched; findViewById returns null when the id is
   * absent from its layout.
   */
  public final ImageSearchResultActivity $this;

  public ImageSearchViewProvider(int i, ImageSearchResultActivity imageSearchActivity) {
    this.$id = i;
    this.$this = imageSearchActivity;
  }

  @Override
  public final Object invoke() {
    Activity imageSearchActivity = this.$this;
    // every branch reads the activity's static field before looking up its view
    switch (this.$id) {
      // Branches that cast the result to TextView, LottieAnimationView or Group throw
      // ClassCastException if the view with that id has another type; the uncast branches return a
      // plain View.
      case 0: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return (TextView) imageSearchActivity.findViewById(2131428924);
      }
      case 1: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return imageSearchActivity.findViewById(2131428187);
      }
      case 2: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return (LottieAnimationView) imageSearchActivity.findViewById(2131428192);
      }
      case 3: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return imageSearchActivity.findViewById(2131428188);
      }
      case 4: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return imageSearchActivity.findViewById(2131428185);
      }
      case 5: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return imageSearchActivity.findViewById(2131428189);
      }
      case 6: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return (LottieAnimationView) imageSearchActivity.findViewById(2131428305);
      }
      case 7: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return imageSearchActivity.findViewById(2131427539);
      }
      case 8: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return (TextView) imageSearchActivity.findViewById(2131428923);
      }
      case 9: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return (Group) imageSearchActivity.findViewById(2131428084);
      }
      case 10: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return (TextView) imageSearchActivity.findViewById(2131427666);
      }
      case 11: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return (Group) imageSearchActivity.findViewById(2131428083);
      }
      case 12: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        return imageSearchActivity.findViewById(2131427634);
      }
      // Any unmatched selector, negatives included, reaches this branch, and it creates a new
      // holder on every call instead of finding an existing view.
      default: {
        int defaultType = ImageSearchResultActivity.DEFAULT_TYPE;
        PreferenceHolder preferenceHolder = new PreferenceHolder(imageSearchActivity);
        preferenceHolder.add(new ComponentModule());
        preferenceHolder.add(new ComponentModule());
        return preferenceHolder.build();
      }
    }
  }
}
