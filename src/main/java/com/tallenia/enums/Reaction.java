/*
 * A single reaction kind whose getValue string is likes.
 */
package com.tallenia.enums;

public enum  Reaction {
    LIKES("likes");

    private final String value;

    Reaction(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

}
