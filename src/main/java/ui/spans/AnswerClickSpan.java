/*
 * Clickable text span that opens the answers bottom sheet, then hands its position to a
 * DeferredTask posted on the sheet's list.
 */
package ui.spans;

import app.imagesearch.DeferredTask;

import android.text.style.ClickableSpan;
import android.view.View;

import com.mi.ai.search.business.answers.AnswersBottomSheet;

public final class AnswerClickSpan extends ClickableSpan {
    public AnswersBottomSheet answer;
    public int position;

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        AnswersBottomSheet bottomSheet = this.answer;
        // show runs first. Posting to the RecyclerView queues the task behind the current
        // main-thread work. The post is skipped when the sheet has no list view.
        bottomSheet.show();
        View view2 = bottomSheet.recyclerView;
        if (view2 != null) {
            view2.post(new DeferredTask(this.position, 6, bottomSheet));
        }
    }
}
