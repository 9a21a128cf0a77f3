/*
 * Integer ids for data binding variable names, mirrored by BrNameHolder's name table.
 */
package com.peltaza.community;

public class BR {
  public static final int _all = 0;

  public static final int adapter = 1;

  public static final int group = 2;
}
