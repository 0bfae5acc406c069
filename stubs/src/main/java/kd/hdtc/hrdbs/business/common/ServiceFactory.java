// Stand-in for the hrdbs base module's service factory (host platform API): one cached instance per interface.
package kd.hdtc.hrdbs.business.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.business.entity.impl.BaseCommonDomainServiceImpl;

public class ServiceFactory {

    private static final Map<Class<?>, Class<?>> REGISTRY = new HashMap<>();
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    static {
        REGISTRY.put(IBaseCommonDomainService.class, BaseCommonDomainServiceImpl.class);
    }

    /** The shared instance of the implementation registered for the interface. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        Class<?> impl = REGISTRY.get(service);
        if (impl == null) {
            throw new IllegalArgumentException("no service registered for " + service.getName());
        }
        return (T) INSTANCES.computeIfAbsent(service, k -> {
            try {
                return impl.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
