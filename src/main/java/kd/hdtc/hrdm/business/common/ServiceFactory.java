/*
 * Factory of the migration app's services: a static registry maps each service interface to its
 * implementation class, and one instance per interface is created on first use and kept.
 */
package kd.hdtc.hrdm.business.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hdtc.hrdm.business.application.service.inittask.IInitTaskApplicationService;
import kd.hdtc.hrdm.business.application.service.inittask.impl.InitTaskApplicationServiceImpl;
import kd.hdtc.hrdm.business.domain.asynctask.IAsyncTaskDomanService;
import kd.hdtc.hrdm.business.domain.asynctask.entity.ISchScheduleEntityService;
import kd.hdtc.hrdm.business.domain.asynctask.entity.impl.SchScheduleEntityServiceImpl;
import kd.hdtc.hrdm.business.domain.asynctask.impl.AsyncTaskDomanServiceImpl;
import kd.hdtc.hrdm.business.domain.bizsubarea.IBizSubAreaDomainService;
import kd.hdtc.hrdm.business.domain.bizsubarea.ICommLeftTreeDomainService;
import kd.hdtc.hrdm.business.domain.bizsubarea.impl.BizSubAreaDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.bizsubarea.impl.CommLeftTreeDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.common.IInitMetadataDomainService;
import kd.hdtc.hrdm.business.domain.common.impl.InitMetadataDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.config.IInitBaseConfigDomainService;
import kd.hdtc.hrdm.business.domain.config.impl.InitBaseConfigDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.datacomparison.IDataComparisonDomainService;
import kd.hdtc.hrdm.business.domain.datacomparison.impl.DataComparisonDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.implitem.IImplItemDomainService;
import kd.hdtc.hrdm.business.domain.implitem.impl.ImplItemDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.importtemp.IImportTempDomainService;
import kd.hdtc.hrdm.business.domain.importtemp.impl.ImportTempDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.inittask.IInitExecTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.ITaskExecInfoDetailDomainService;
import kd.hdtc.hrdm.business.domain.inittask.impl.InitExecTaskDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.inittask.impl.InitTaskDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.inittask.impl.TaskExecInfoDetailDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.midtable.IMidTableDomainService;
import kd.hdtc.hrdm.business.domain.midtable.impl.MidTableDomainServiceImpl;
import kd.hdtc.hrdm.business.domain.shr.mulversion.IImplItemDeployDomainService;
import kd.hdtc.hrdm.business.domain.shr.mulversion.entity.IImplItemDeployEntityService;
import kd.hdtc.hrdm.business.domain.shr.mulversion.entity.impl.ImplItemDeployEntityServiceImpl;
import kd.hdtc.hrdm.business.domain.shr.mulversion.impl.ImplItemDeployDomainServiceImpl;

/**
 * Every caller that asks for the same interface gets the same object. Implementations served here
 * are therefore shared across threads and calls, and each needs a no-argument constructor.
 */
public final class ServiceFactory {

    /** Service interface to implementation class; one line per service. */
    private static final Map<Class<?>, Class<?>> REGISTRY = new HashMap<>();

    /**
     * Created instances, keyed by interface. With this map, computeIfAbsent creates each instance
     * once even when threads ask at the same time. A creation that throws leaves no entry, so the
     * next request tries again.
     */
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    static {
        // Each key must be an interface that its value class implements, or getService throws
        // ClassCastException. A second put for the same key would replace the first one.
        REGISTRY.put(IBizSubAreaDomainService.class, BizSubAreaDomainServiceImpl.class);
        REGISTRY.put(ICommLeftTreeDomainService.class, CommLeftTreeDomainServiceImpl.class);
        REGISTRY.put(IImplItemDomainService.class, ImplItemDomainServiceImpl.class);
        REGISTRY.put(IImplItemDeployDomainService.class, ImplItemDeployDomainServiceImpl.class);
        REGISTRY.put(IImplItemDeployEntityService.class, ImplItemDeployEntityServiceImpl.class);
        REGISTRY.put(IAsyncTaskDomanService.class, AsyncTaskDomanServiceImpl.class);
        REGISTRY.put(ISchScheduleEntityService.class, SchScheduleEntityServiceImpl.class);
        REGISTRY.put(IInitMetadataDomainService.class, InitMetadataDomainServiceImpl.class);
        REGISTRY.put(IImportTempDomainService.class, ImportTempDomainServiceImpl.class);
        REGISTRY.put(IInitExecTaskDomainService.class, InitExecTaskDomainServiceImpl.class);
        REGISTRY.put(IMidTableDomainService.class, MidTableDomainServiceImpl.class);
        REGISTRY.put(IInitBaseConfigDomainService.class, InitBaseConfigDomainServiceImpl.class);
        REGISTRY.put(IInitTaskDomainService.class, InitTaskDomainServiceImpl.class);
        REGISTRY.put(ITaskExecInfoDetailDomainService.class, TaskExecInfoDetailDomainServiceImpl.class);
        REGISTRY.put(IInitTaskApplicationService.class, InitTaskApplicationServiceImpl.class);
        REGISTRY.put(IDataComparisonDomainService.class, DataComparisonDomainServiceImpl.class);
    }

    /**
     * The constructor is private, so the factory is used only through its static methods.
     */
    private ServiceFactory() {
    }

    /** The one instance of the implementation registered for the interface. */
    public static <T> T getService(Class<T> serviceInterface) {
        // For example, the first getService(IInitTaskDomainService.class) creates an
        // InitTaskDomainServiceImpl and stores it. Later calls return that stored object and never
        // call create again.
        return serviceInterface.cast(INSTANCES.computeIfAbsent(serviceInterface, ServiceFactory::create));
    }

    /**
     * Runs only inside computeIfAbsent, so it succeeds at most once per interface.
     */
    private static Object create(Class<?> serviceInterface) {
        // Only interfaces put into REGISTRY above can be served.
        Class<?> implClass = REGISTRY.get(serviceInterface);
        try {
            // The instance is built through reflection on the no-argument constructor, whether it
            // is declared or implicit.
            return implClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflective failures, such as a missing constructor or one that throws, come out as
            // IllegalStateException naming the class, with the cause kept.
            throw new IllegalStateException("cannot create " + implClass.getName(), e);
        }
    }
}
