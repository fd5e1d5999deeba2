/*
 * Both kinds first notify the adapter's listener, with 9 for images and 10 for details. Both then
 * report a media click, with 1 or 2. The image path builds parallel thumbnail and icon lists from
 * the adapter's current mix-out data and opens the viewer at the clicked item. The detail path
 * sends the item's video id and type as extras.
 */
package com.mi.ai.search.business.answers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mi.ai.search.business.answers.bean.MixOutData;
import com.mi.ai.search.business.answers.bean.MixOutImageInfo;
import kotlin.collections.CollectionsKt;
import entity.MixOutItem;
import app.adapter.extras.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handler for a mix-out item. Kind 0 opens the image viewer, and any other kind opens
 * AlteFenMixoutDetailActivity for the item.
 */
public final class MixOutClickListener implements View.OnClickListener {

    public final int kind;
    public final MixOutAdapter holder;
    public final MixOutItem item;

    public MixOutClickListener(MixOutAdapter mixOutAdapter, MixOutItem mixOutData2, int i) {
        this.kind = i;
        this.holder = mixOutAdapter;
        this.item = mixOutData2;
    }

    @Override
    public final void onClick(View view) {
        MixOutItem mixOutData2 = this.item;
        MixOutAdapter mixOutAdapter = this.holder;
        List<MixOutImageInfo> imageInfoList;
        switch (kind) {
            case 0:
                mixOutAdapter.listener.invoke(Integer.valueOf(9));
                mixOutAdapter.reportMediaClick(1);
                MixOutData mixOutData = mixOutAdapter.getMixOutData();
                // With no data or no image list nothing opens, but the listener call and the click
                // report have already run.
                if (mixOutData == null || (imageInfoList = mixOutData.getImageInfoList()) == null) {
                    return;
                }
                int i = AlteFenMixoutDetailActivity.DEFAULT_VALUE;
                // collectionSizeOrDefault returns the list's own size here, so the list starts
                // with exactly that capacity. The 10 is used only for iterables that are not
                // collections.
                List thumbs = new ArrayList(CollectionsKt.collectionSizeOrDefault(imageInfoList, 10));
                for (Object obj : imageInfoList) {
                    MixOutImageInfo mixOutImageInfo = (MixOutImageInfo) obj;
                    String thumb = mixOutImageInfo != null ? mixOutImageInfo.getThumb() : null;
                    // A missing entry and a missing thumbnail both become "". This keeps the list
                    // the same length as the image list, with matching indexes.
                    if (thumb == null) {
                        thumb = "";
                    }
                    thumbs.add(thumb);
                }
                List icons = new ArrayList(CollectionsKt.collectionSizeOrDefault(imageInfoList, 10));
                for (MixOutImageInfo mixOutImageInfo : imageInfoList) {
                    String icon = mixOutImageInfo != null ? mixOutImageInfo.getIcon() : null;
                    // Icons follow the same rule, so index k in thumbs, icons and the image list
                    // always names the same image.
                    icons.add(icon != null ? icon : "");
                }
                // The data is read again here, and if it is now null the viewer opens at index 0.
                MixOutData currentData = mixOutAdapter.getMixOutData();
                List<MixOutImageInfo> imageInfoList2 = currentData != null ? currentData.getImageInfoList() : null;
                // indexOf matches with equals and returns -1 when the clicked item is not in the
                // image list.
                AppHelper.startImageDetailWithIcons(mixOutAdapter.context, thumbs, icons, imageInfoList2 != null ? imageInfoList2.indexOf(mixOutData2) : 0);
                return;
            default:
                mixOutAdapter.listener.invoke(Integer.valueOf(10));
                mixOutAdapter.reportMediaClick(2);
                Context context = mixOutAdapter.context;
                Intent intent = new Intent(context, (Class<?>) AlteFenMixoutDetailActivity.class);
                // A null item puts null into both extras.
                intent.putExtra("video_id", mixOutData2 != null ? mixOutData2.getVId() : null);
                intent.putExtra("type", mixOutData2 != null ? Integer.valueOf(mixOutData2.getItemType()) : null);
                context.startActivity(intent);
                return;
        }
    }
}
