/*
 * A contact search result that holds entity actions, a name, an image descriptor and extra
 * actions. The result id, deep link and user handle come from a ResultPayload built over the
 * actions object. Equality, hashing and text use the four given fields and leave the payload out.
 */
package search.result;

import search.suggest.UnifiedEntity;
import java.util.LinkedHashMap;
import java.util.List;

public final class Contact extends ContactBase {
    public final PseudoEntityActions actions;
    public final Object additionalActions;
    public final ContactConstants image;
    public final String name;
    public final ResultPayload delegate;

    public Contact(PseudoEntityActions pseudoEntityActions, String name, ContactConstants contactConstants, List additionalActions) {
        this.actions = pseudoEntityActions;
        this.name = name;
        this.image = contactConstants;
        this.additionalActions = additionalActions;
        // The payload gets the same actions object that getActions returns, so the result id and
        // deep link follow from it.
        this.delegate = new ResultPayload(pseudoEntityActions);
    }

    @Override
    public final LinkedHashMap getDeepLink() {
        return this.delegate.getDeepLink();
    }

    @Override
    public final int getResultId() {
        return this.delegate.source.getResultId();
    }

    @Override
    public final UnifiedEntity getUserHandle() {
        return this.delegate.getUserHandle();
    }

    @Override
    public final PseudoEntityActions getActions() {
        return this.actions;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Contact)) {
            return false;
        }
        Contact contact = (Contact) other;
        // Every field is dereferenced without a null check, so all four must be non-null for
        // equals and hashCode to work.
        if (!this.actions.equals(contact.actions)) {
            return false;
        }
        if (!this.name.equals(contact.name)) {
            return false;
        }
        if (!this.image.equals(contact.image)) {
            return false;
        }
        if (!this.additionalActions.equals(contact.additionalActions)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in the order actions, name, image,
        // additionalActions: ((a*31 + n)*31 + i)*31 + x.
        return this.additionalActions.hashCode() + (this.image.hashCode() + (this.actions.hashCode() * 31 + this.name.hashCode()) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "Contact(actions=" + this.actions + ", name=" + this.name + ", image=" + this.image + ", additionalActions=" + this.additionalActions + ")";
    }
}
