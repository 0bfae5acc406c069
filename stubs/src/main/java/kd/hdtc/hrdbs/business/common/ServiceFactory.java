// Stand-in for the hrdbs base module's service factory (host platform API): the shared instance of a service interface.
package kd.hdtc.hrdbs.business.common;

import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.business.entity.impl.BaseCommonDomainServiceImpl;

public class ServiceFactory {

    private static final IBaseCommonDomainService COMMON = new BaseCommonDomainServiceImpl();

    /** The shared instance for the interface (the module's one service here). */
    public static <T> T getService(Class<T> service) {
        if (service != IBaseCommonDomainService.class) {
            throw new IllegalArgumentException("no service registered for " + service.getName());
        }
        return service.cast(COMMON);
    }
}
