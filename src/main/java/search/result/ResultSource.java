package search.result;

import java.util.List;

/**
 * Raw fields of one search result; ResultPayload omits any that come back null.
 */
public interface ResultSource {

   String getAdState();
   List getActions();
   String getBundleSourceId();
   String getContainerType();
   String getDeepLink();
   String getEntityId();
   String getEntityType();
   String getLabel();
   Long getUserHandle();
   int getResultId();
   String getTargetUrl();
   String getShortcutType();
   String getPackageName();
}
