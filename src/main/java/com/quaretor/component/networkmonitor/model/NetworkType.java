/*
 * Connection kinds the receiver reports; AUTO only serves as a callback filter.
 */
package com.quaretor.component.networkmonitor.model;

public enum NetworkType {
    WIFI, CMNET, CMWAP, AUTO, NONE
}
