/*
 * Static access to the base configuration for callers that hold no service instance.
 */
package kd.hdtc.hrdm.business.factory;

import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.config.IInitBaseConfigDomainService;

public final class BaseConfigServiceHelper {

    private BaseConfigServiceHelper() {
    }

    /** Value of the enabled config with that number, or null (see IInitBaseConfigDomainService). */
    public static String get(String configNumber) {
        return ServiceFactory.getService(IInitBaseConfigDomainService.class).get(configNumber);
    }
}
