/*
 * Continuation for HistoryObserver.emit. invokeSuspend stores the resumed result, sets the top bit
 * of label, and calls emit again, passing this object, which holds label, result and page.
 */
package app.feed;

import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerContinuation extends ContinuationImpl {

  public final HistoryObserver owner;
  public Object result;
  public int label;
  public SearchZeroPage page;

  public OwnerContinuation(HistoryObserver owner,  Continuation completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= 0x80000000;
    return owner.emit(null, this);
  }
}
