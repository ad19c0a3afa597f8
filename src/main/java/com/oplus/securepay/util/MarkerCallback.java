/*
 * Empty marker interface with no methods; implementing it adds no behavior.
 */
package com.oplus.securepay.util;

public interface MarkerCallback {
}
