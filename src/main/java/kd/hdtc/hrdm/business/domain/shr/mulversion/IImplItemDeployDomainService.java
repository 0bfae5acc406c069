/*
 * Deploys the migration objects prepared for a source-system version.
 */
package kd.hdtc.hrdm.business.domain.shr.mulversion;

import kd.bos.dataentity.entity.DynamicObject;

public interface IImplItemDeployDomainService {

    /**
     * Copies the migration objects of the wizard's source-system version and scope (groups, sub-area)
     * into deployed migration objects and records the deploy; throws on failure.
     */
    void deployTemplate(DynamicObject pageData);

    /** Whether any deploy has been recorded. */
    boolean existImplItemDeploy();
}
