/*
 * Handles two actions on an answer item, chosen by the index given at construction. Index 0 copies
 * the question and answer to the clipboard; any other value starts a web search for the question.
 * Each path ends by reporting a click to the adapter with its own code: 4 for copy and 8 for
 * search.
 */
package com.mi.ai.search.business.answers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.util5.CommonUtils;
import app.tasks.CompatToast;

import com.mi.ai.search.business.answers.bean.AlteFenBean;
import com.mi.ai.search.business.answers.bean.AlteFenResult;

public final class CopySearchClickListener implements View.OnClickListener {
    public final int headPtr;
    public final AiAnswerAdapter adapter;
    public final AlteFenBean item;

    public CopySearchClickListener(AiAnswerAdapter aiAnswerAdapter, AlteFenBean alteFenBean, int index) {
        this.headPtr = index;
        this.adapter = aiAnswerAdapter;
        this.item = alteFenBean;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.headPtr) {
            case 0:
                // If the clipboard service is unavailable, nothing is copied and no toast shows,
                // but the click is still reported.
                ClipboardManager clipboardManager = (ClipboardManager) this.adapter.context.getSystemService("clipboard");
                if (clipboardManager != null) {
                    // The copied text is the question, three line breaks, then the answer. A
                    // missing result LiveData or value adds an empty string. For example, question
                    // Q with answer A copies Q followed by three newlines and A.
                    StringBuilder builder = new StringBuilder().append(this.item.getQuestion()).append("\n\n\n");
                    androidx.lifecycle.LiveData liveResult = this.item.getResult();
                    String result = null;
                    if (liveResult != null && liveResult.getValue() != null) {
                        result = ((AlteFenResult) liveResult.getValue()).getResult();
                    }
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("label", builder.append(result != null ? result : "").toString()));
                    CompatToast.makeText(this.adapter.context, 2131952526, Toast.LENGTH_SHORT).show();
                }
                this.adapter.reportAnswerClick(4, AiAnswerAdapter.extractMixOutData(this.item));
                break;
            default:
                AiAnswerAdapter aiAnswerAdapter = this.adapter;
                Context context = aiAnswerAdapter.context;
                String question = this.item.getQuestion();
                try {
                    Intent intent = new Intent("android.intent.action.WEB_SEARCH");
                    intent.putExtra("query", question);
                    // This flag lets the start succeed from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Throwable th) {
                    CommonUtils.wrapFailure(th);
                }
                aiAnswerAdapter.reportAnswerClick(8, AiAnswerAdapter.extractMixOutData(this.item));
                break;
        }
    }
}
