/*
 * A public key and value pair whose toString quotes both and prints a null as null.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

public class ExtraData {

    public String key;
    public String value;

    @Override
    public String toString() {
        return "ExtraData{key='" + key + "', value='" + value + "'}";
    }
}
