/*
 * Empty marker interface; PreferenceStore implements it and it declares no methods.
 */
package com.solbedor.Utils.Base;

public interface BaseMarker {
}
