/*
 * Declares two switches an implementer provides, one for markdown and one for HTML text handling.
 */
package com.mobile.emojis.listener;

public interface TextualAttributes {

  void markdownEnabled(boolean enable);

  void htmlEnabled(boolean enable);
}
