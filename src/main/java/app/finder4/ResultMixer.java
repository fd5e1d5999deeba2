/*
 * Merges ad entries into a native result list in place and trims it, but only for the ad-carrying
 * result types; any other type gets the native list back unchanged.
 */
package app.finder4;

import ads_mobile_sdk.MessageBuilders;

import app.finder5.ResultMerger;
import logging.Logger;

import com.mi.appfinder.common.bean.FinderEntity;

import java.util.List;

public final class ResultMixer implements ResultMerger {
    @Override
    public final List mergeResults(List nativeResults, List adResults, int type, int resultSize) {
        Logger.debug("FinderDataMix", MessageBuilders.p(type, "onDataMix: type: ", "; nativeSize: ")
                .append(nativeResults.size())
                .append("; adSize: ")
                .append(adResults.size())
                .append("; resultSize: ")
                .append(resultSize)
                .toString());

        if (!isCacheValid(type)) {
            return nativeResults;
        }

        // Ads are inserted in order at their adPos into the growing list; an adPos of -1, or one
        // at or past the current size, is skipped. Example: with five natives, ads at 1 and 3, and
        // resultSize 6, the list becomes n0,a,n1,b,n2,n3,n4 and the trim drops n4.
        for (int index = 0; index < adResults.size(); index++) {
            FinderEntity entry = (FinderEntity) adResults.get(index);

            if (entry.adPos != -1 && entry.adPos < nativeResults.size()) {
                nativeResults.add(entry.adPos, entry);
            }

            Logger.debug("FinderDataMix", "Position: " + entry.adPos + "; title:" + entry.title);
        }

        List trimmedList = null;
        // Clearing the subList view removes the tail from nativeResults itself, which must
        // therefore be mutable.
        if (nativeResults.size() - resultSize > 0) {
            trimmedList = nativeResults.subList(resultSize, nativeResults.size());
        }

        if (trimmedList != null) {
            trimmedList.clear();
        }

        return nativeResults;
    }

    // Result types that carry ads: zero-query and search, for apps and shortcuts
    @Override
    public final boolean isCacheValid(int type) {
        boolean z = true;
        if (type != 11) {
            if (!(type == 12 || type == 21)) {
                if (type != 22) {
                    z = false;
                }
            }
        }
        return z;
    }
}
