/*
 * One Predicate class whose check is chosen by kind, with target holding what that check compares
 * against or delegates to. Kinds 0 to 6 are listed; every other value delegates to a
 * ChannelHistoryFunction.
 */
package app.finder2;

import app.feed.ChannelFilter;
import app.feed.SuggestAdapter;
import app.filter.ItemFilter;
import tasks.KeyedCallable;
import app.news.ChannelHistoryFunction;
import app.predownload.SpreConfig;
import search.match.SearchMatch;
import app.search.util.CommonUtils;

import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage;

import android.app.SearchableInfo;
import android.content.Context;
import android.text.TextUtils;

import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {
    public final int kind;

    /**
     * Its runtime type has to fit kind, or test throws ClassCastException on the cast.
     */
    public final Object target;

    public FilterPredicate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public final boolean test(Object obj) {
        return switch (this.kind) {
            // Kind 0: target is a String and obj a SearchMatch; true when uniqueString is equal.
            case 0 -> ((String) this.target).equals(((SearchMatch) obj).uniqueString);
            // Kind 1 keeps only searchables that lack a valid suggest provider for the Context
            // held in target.
            case 1 -> !CommonUtils.hasValidSuggestProvider((Context) this.target, (SearchableInfo) obj);
            // Kind 2 swaps the usual roles: obj is the Class and target is the instance being
            // checked.
            case 2 -> ((Class) obj).isInstance(this.target);
            // Kind 3 returns the Boolean that the KeyedCallable gives for obj.
            case 3 -> (Boolean) ((KeyedCallable) this.target).invoke(obj);
            case 4 -> {
                FinderEntity cardEntity = (FinderEntity) obj;
                ((SuggestAdapter) this.target).getClass();
                // True only for a non-null entity with a non-empty packageName equal to
                // SpreConfig.instance.packageName.
                yield cardEntity != null && !TextUtils.isEmpty(cardEntity.packageName) && cardEntity.packageName.equals(SpreConfig.instance.packageName);
            }
            case 5 -> {
                int flag = SearchZeroPage.pageFlag;
                yield ((ChannelFilter) this.target).invoke(obj);
            }
            case 6 -> {
                int flag = SearchZeroPage.pageFlag;
                yield ((ItemFilter) this.target).invoke(obj);
            }
            default -> (Boolean) ((ChannelHistoryFunction) this.target).invoke(obj);
        };
    }
}
