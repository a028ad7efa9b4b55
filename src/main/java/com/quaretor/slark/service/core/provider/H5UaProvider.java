/*
 * An interface that declares no methods.
 */
package com.quaretor.slark.service.core.provider;

public interface H5UaProvider {
}
