/*
 * Common base for the finder view holders. Adapters call bindData with an untyped item, and each
 * subclass casts it to the type it expects.
 */
package app.finder.holder2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemHolder extends RecyclerView.ViewHolder {

  public BaseItemHolder(View itemView) {
    super(itemView);
  }

  public abstract void bindData(Object data);

}
