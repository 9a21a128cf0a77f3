package com.ixrino.cloudmessage.predicates;

import ch.lambdaj.function.matcher.Predicate;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;

/**
 * Matches the saved messages the user has ticked in the list.
 */
public class IsSelectedPredicate extends Predicate<BaseModel> {

    @Override
    public boolean apply(BaseModel baseModel) {
        // Every element is cast to SavedMessage, so only lists of SavedMessage may be filtered
        // with this predicate.
        return ((SavedMessage) baseModel).getSelected();
    }
}
