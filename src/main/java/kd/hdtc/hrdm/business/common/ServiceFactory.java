/*
 * Factory of the migration app's services: a static registry maps each service interface to its
 * implementation class, and one instance per interface is created on first use and kept.
 */
package kd.hdtc.hrdm.business.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hdtc.hrdm.business.domain.config.IInitBaseConfigDomainService;
import kd.hdtc.hrdm.business.domain.config.impl.InitBaseConfigDomainServiceImpl;

public final class ServiceFactory {

    /** Service interface to implementation class; one line per service. */
    private static final Map<Class<?>, Class<?>> REGISTRY = new HashMap<>();

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    static {
        REGISTRY.put(IInitBaseConfigDomainService.class, InitBaseConfigDomainServiceImpl.class);
    }

    private ServiceFactory() {
    }

    /** The one instance of the implementation registered for the interface. */
    public static <T> T getService(Class<T> serviceInterface) {
        return serviceInterface.cast(INSTANCES.computeIfAbsent(serviceInterface, ServiceFactory::create));
    }

    private static Object create(Class<?> serviceInterface) {
        Class<?> implClass = REGISTRY.get(serviceInterface);
        if (implClass == null) {
            throw new IllegalArgumentException("no service registered for " + serviceInterface.getName());
        }
        try {
            return implClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + implClass.getName(), e);
        }
    }
}
