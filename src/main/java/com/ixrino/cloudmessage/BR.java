/*
 * Integer ids for data-binding variables, whose names DataBinderMapperImpl maps back.
 */
package com.ixrino.cloudmessage;

public class BR {
  public static final int _all = 0;

  public static final int adapter = 1;

  public static final int group = 2;
}
