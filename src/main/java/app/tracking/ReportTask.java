/*
 * Runnable that either reports one finder item exposure or copies page and action ids onto a
 * ContactSource. Kind 0, queued by FinderExposureTracker.trackExposure, maps the FinderEntity to
 * card, page and ad codes and publishes a finder_new_page event. Any other kind updates the
 * ContactSource payload and notifies it only when something changed.
 */
package app.tracking;

import com.mi.appfinder.common.bean.FinderEntity;

import java.util.HashMap;

import R.ContactSource;

public final class ReportTask implements Runnable {
    public final int pageId;
    public final int actionType;
    public final int kind;
    public final Object payload;

    public ReportTask(int pageId, int actionType, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.pageId = pageId;
        this.actionType = actionType;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FinderEntity finderEntity = (FinderEntity) payload;
                // card_type follows the entity type: 1 gives 1, 31 gives 2, 2 gives 3, 33 gives 4,
                // 32 gives 5, 34 gives 6 and 35 gives 7. Any other type, or a null entity, gives
                // -1 and nothing is reported.
                int entityType = 0;
                if (finderEntity != null) {
                    int type = finderEntity.type;
                    if (type == 1) {
                        entityType = 1;
                    } else if (type == 2) {
                        entityType = 3;
                    } else if (type == 34) {
                        entityType = 6;
                    } else if (type == 31) {
                        entityType = 2;
                    } else if (type == 32) {
                        entityType = 5;
                    } else if (type == 33) {
                        entityType = 4;
                    } else if (type == 35) {
                        entityType = 7;
                    } else {
                        entityType = -1;
                    }
                } else {
                    entityType = -1;
                }
                // Returning here on -1 is what keeps a null payload from reaching the adState read
                // below.
                if (-1 == entityType) {
                    return;
                }
                int actualPageId = pageId;
                int pageType;
                // Page ids 101, 102, 11 and 12 give page_type 1 and every other id gives 2; when
                // called from ImpressionScrollListener, the page id is the adapter view type.
                if (101 == actualPageId || 102 == actualPageId ||
                        11 == actualPageId || 12 == actualPageId) {
                    pageType = 1;
                } else {
                    pageType = 2;
                }
                // ads_type is 0 for adState 0, 2 for adState 1 and 1 for any other value, so
                // adState 3 gives 1.
                int adType = 2;
                int adState = finderEntity.adState;
                if (adState != 0) {
                    if (adState != 1) {
                        adType = 1;
                    }
                } else {
                    adType = 0;
                }
                // A fresh tracker per report keeps these four fields from carrying over between
                // reports.
                FinderExposureTracker tracker = new FinderExposureTracker("finder_new_page");
                ((HashMap) tracker.getSecondary()).put("ads_type", Integer.valueOf(adType));
                ((HashMap) tracker.getSecondary()).put("page_type", Integer.valueOf(pageType));
                ((HashMap) tracker.getSecondary()).put("card_type", Integer.valueOf(entityType));
                ((HashMap) tracker.getSecondary()).put("action_type", Integer.valueOf(this.actionType));
                SuggestionLoader.updateOnMainThread(tracker, false, false, 3);
                return;
            }
            default: {
                ContactSource source = (ContactSource) payload;
                // Both fields are compared before writing, so notifyChanged fires at most once,
                // and only when pageId or actionType actually differs.
                boolean changed = false;
                int newPageId = pageId;
                if (source.pageId != newPageId) {
                    source.pageId = newPageId;
                    changed = true;
                }
                int newActionType = actionType;
                if (source.actionType != newActionType) {
                    source.actionType = newActionType;
                    changed = true;
                }
                if (changed) {
                    source.notifyChanged();
                }
                return;
            }
        }
    }
}
