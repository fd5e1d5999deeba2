/*
 * Adapts a ResultSource to SearchResultSource. getDeepLink builds a flat key/value payload from
 * the source's fields. getUserHandle builds a PseudoUnifiedEntity from a subset of them.
 * getResultId forwards directly. The source is read on every call and nothing is cached, so each
 * call reflects the source's current values.
 */
package search.result;

import collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import org.jetbrains.annotations.NotNull;
import search.suggest.SearchResultSource;
import search.suggest.UnifiedEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ResultPayload implements SearchResultSource {

   public final ResultSource source;
   public ResultPayload(ResultSource source) {
      super();
      this.source = source;
   }

   /**
    * Gathers eleven named fields in a fixed order. It keeps only the id and targetPackageName
    * entries of each additional action. Finally it drops every entry whose value is null or an
    * empty string, and returns the rest as a LinkedHashMap in the same order.
    */
   @NotNull
   @Override
   public final LinkedHashMap<String, Object> getDeepLink() {
      ResultSource source = this.source;
      Pair[] pairs = new Pair[11];
      Pair pair = new Pair("package_name", source.getPackageName());
      pairs[0] = pair;
      // The result id is an int, so this entry is boxed and never removed by the null or empty
      // filter below.
      pair = new Pair("result_id", source.getResultId());
      pairs[1] = pair;
      pair = new Pair("container_type", source.getContainerType());
      pairs[2] = pair;
      pair = new Pair("entity_type", source.getContentType());
      pairs[3] = pair;
      pair = new Pair("bundle_source_id", source.getBundleSourceId());
      pairs[4] = pair;
      pair = new Pair("entity_id", source.getEntityId());
      pairs[5] = pair;
      pair = new Pair("shortcut_type", source.getShortcutType());
      pairs[6] = pair;
      pair = new Pair("label", source.getLabel());
      pairs[7] = pair;
      List actions = source.getAdditionalActions();
      ArrayList filteredActions;
      // A null action list becomes a null "actions" value, which the final filter drops. An empty
      // list stays as an empty list and is kept.
      if (actions != null) {
         Iterable actionIterable = actions;
         filteredActions = new ArrayList(CollectionUtils.collectionSizeOrDefault(actionIterable, 10));
         Iterator actionIterator = actionIterable.iterator();

         while(actionIterator.hasNext()) {
            Map action = (Map)actionIterator.next();
            LinkedHashMap kept = new LinkedHashMap();
            Iterator entryIterator = action.entrySet().iterator();

            // only the id and target package of each action are passed on
            while(entryIterator.hasNext()) {
               Map.Entry entry = (Map.Entry)entryIterator.next();
               // An action holding neither key still adds an empty map, so the filtered list
               // always has as many entries as the original.
               if (CollectionsKt.listOf(new String[]{"id", "targetPackageName"}).contains(entry.getKey())) {
                  kept.put(entry.getKey(), entry.getValue());
               }
            }

            filteredActions.add(kept);
         }
      } else {
         filteredActions = null;
      }

      pair = new Pair("actions", filteredActions);
      pairs[8] = pair;
      pair = new Pair("ad_state", source.getAdState());
      pairs[9] = pair;
      pair = new Pair("user_handle", source.getUserHandle());
      pairs[10] = pair;
      Map payload = MapsKt.mapOf(pairs);
      LinkedHashMap nonEmpty = new LinkedHashMap();
      Iterator payloadIterator = payload.entrySet().iterator();

      // drop null values and empty strings
      while(payloadIterator.hasNext()) {
         Map.Entry entry = (Map.Entry)payloadIterator.next();
         Object value = entry.getValue();
         // Only strings are tested for emptiness. Empty lists or maps pass through, and so does a
         // blank string such as " ".
         if (value != null && (!(value instanceof String) || ((CharSequence)value).length() > 0)) {
            nonEmpty.put(entry.getKey(), entry.getValue());
         }
      }

      return nonEmpty;
   }

   @Override
   public final int getResultId() {
      return this.source.getResultId();
   }

   /**
    * The request id, result id, entity id, package name, shortcut id and user handle are read from
    * the source and passed to PseudoUnifiedEntity in that order.
    */
   @NotNull
   @Override
   public final UnifiedEntity getUserHandle() {
      ResultSource source = this.source;
      String deepLink = source.getRequestId();
      int resultId = source.getResultId();
      String entityId = source.getEntityId();
      String packageName = source.getPackageName();
      return new PseudoUnifiedEntity(deepLink, resultId, entityId, packageName, source.getShortcutId(), source.getUserHandle());
   }
}
