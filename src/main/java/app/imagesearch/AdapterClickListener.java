/*
 * Click listener bound to one adapter row. It passes the row position to the adapter's click
 * handler, then refreshes the whole list.
 */
package app.imagesearch;

import android.view.View;

/**
 * 适配器点击监听器
 *
 */
public final class AdapterClickListener implements View.OnClickListener {
    public final FunctionAdapter adapter;
    public final int position;

    public AdapterClickListener(FunctionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        FunctionAdapter adapter = this.adapter;
        int adapterPosition = this.position;
        
        // The handler runs first, so any state it changes is already in place when
        // notifyDataSetChanged rebinds every row.
        adapter.clickHandler.invoke(adapterPosition);
        
        // 根据位置获取不同的提示文案
        int messageResId = (adapterPosition == 0) ? 
            R.string.qrcode_latest : R.string.web_search_latest;
            
        adapter.activity.getString(messageResId);
        adapter.notifyDataSetChanged();
    }
}
