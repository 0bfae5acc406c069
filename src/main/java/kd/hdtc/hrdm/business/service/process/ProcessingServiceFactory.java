/*
 * Gives the progress service of migration tasks.
 */
package kd.hdtc.hrdm.business.service.process;

import kd.hdtc.hrdm.business.service.process.impl.ProcessingServiceImpl;

/**
 * 任务进度服务工厂
 */
public final class ProcessingServiceFactory {

    private static final IProcessingService SERVICE = new ProcessingServiceImpl();

    private ProcessingServiceFactory() {
    }

    /** The progress service. */
    public static IProcessingService getProcessingService() {
        return SERVICE;
    }
}
