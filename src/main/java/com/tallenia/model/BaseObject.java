package com.tallenia.model;

/**
 * Common supertype of every item shown in the module's lists. It is deliberately neither
 * Serializable nor Parcelable, so each subclass picks one way to travel in an intent.
 */
public abstract class BaseObject {
}
