/*
 * Supplies the DodoConverter implementation, so callers depend only on the interface.
 */
package com.skplanet.dodo.converter;

public final class DodoConverterFactory {

    /**
     * Each call builds a new UserSession; no instance is cached or shared between callers.
     */
    public static DodoConverter getConverter() {
        return new UserSession();
    }
}
