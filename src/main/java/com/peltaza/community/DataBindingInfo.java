/*
 * An empty class in the data binding package that declares no members.
 */
package com.peltaza.community;

public class DataBindingInfo {
}
