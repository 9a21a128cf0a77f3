/*
 * Assigns fixed integer ids to the binding variable names _all, adapter and group.
 */
package com.example.livestream;

public class BR {
  public static final int _all = 0;

  public static final int adapter = 1;

  public static final int group = 2;
}
