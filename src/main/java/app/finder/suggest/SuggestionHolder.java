/*
 * An action entry whose payload is one native ad entity.
 */
package app.finder.suggest;

import ads.columbus.ColumbusNativeEntity;

import result.ActionEntry;

public final class SuggestionHolder extends ActionEntry {
     public ColumbusNativeEntity item;
    
}
