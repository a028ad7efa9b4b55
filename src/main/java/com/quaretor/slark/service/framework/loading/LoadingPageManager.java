/*
 * An interface that declares no methods.
 */
package com.quaretor.slark.service.framework.loading;

public interface LoadingPageManager {
}
