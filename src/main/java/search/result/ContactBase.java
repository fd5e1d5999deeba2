/*
 * Base for contact search results; it adds access to entity actions on top of the search result
 * source contract.
 */
package search.result;

import search.suggest.SearchResultSource;

public abstract class ContactBase implements SearchResultSource {
    public abstract PseudoEntityActions getActions();
}
