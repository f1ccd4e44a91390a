/*
 * A marker interface with no methods; SystemListAdapter implements it.
 */
package com.zalnorex.cpucoolerbyluci.system;

public interface SystemItemView {

}
