/*
 * Filters saved messages for a search: apply lowercases the search text and the body, subject and
 * creator, and reports a match if any of them contains it.
 */
package com.ixrino.cloudmessage.predicates;

import ch.lambdaj.function.matcher.Predicate;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;

/**
 * Matches saved messages whose body, subject or creator contains the search text, ignoring case.
 */
public class SearchPredicate extends Predicate<BaseModel> {

    private String searchText;
    public SearchPredicate(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public boolean apply(BaseModel baseModel) {
        // Only SavedMessage objects can be passed here, and any other BaseModel makes this cast
        // throw ClassCastException.
        SavedMessage model = (SavedMessage) baseModel;
        // The checks stop at the first hit, so search "HI" returns true here for body "oh hi".
        if(model.getBody().toLowerCase().contains(searchText.toLowerCase()))
            return true;

        if(model.getSubject().toLowerCase().contains(searchText.toLowerCase()))
            return true;

        if(model.getCreatedBy().toLowerCase().contains(searchText.toLowerCase()))
            return true;

        return false;
    }
}
