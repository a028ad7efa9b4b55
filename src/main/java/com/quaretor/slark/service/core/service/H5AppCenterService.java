/*
 * An abstract container service that adds nothing to ExternalService.
 */
package com.quaretor.slark.service.core.service;

import com.quaretor.slark.service.framework.service.ext.ExternalService;

public abstract class H5AppCenterService extends ExternalService {
}
