/*
 * Lazily supplies one of two views of a question activity, chosen by the selector given at
 * construction: 0 yields the ExtendedEditText, and any other value yields the second view.
 */
package imagesearch.ui;

import android.app.Activity;

import com.mi.ai.search.business.imageSearch.View.ExtendedEditText;
import com.mi.ai.search.business.imageSearch.searchresult.QuestionActivity;

import kotlin.jvm.functions.Function0;

public final class QuestionViewProvider implements Function0<Object> {
  public final QuestionActivity $this;
  public final int $id;
  public QuestionViewProvider(QuestionActivity questionActivity, int i) {
    this.$id = i;
    this.$this = questionActivity;
  }

  @Override
  public final Object invoke() {
    Activity questionActivity = this.$this;
    switch (this.$id) {
      case 0: {
        int defaultCode = QuestionActivity.DEFAULT_CODE;
        return (ExtendedEditText) questionActivity.findViewById(2131428644);
      }
      // Every non-zero selector, negative values included, returns this uncast view.
      default: {
        int defaultCode = QuestionActivity.DEFAULT_CODE;
        return questionActivity.findViewById(2131428645);
      }
    }
  }

}
