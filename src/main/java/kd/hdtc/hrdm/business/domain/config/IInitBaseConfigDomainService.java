/*
 * Reads the base configuration (hrdm_baseconfig) of the migration app.
 */
package kd.hdtc.hrdm.business.domain.config;

public interface IInitBaseConfigDomainService {

    /**
     * Value of the enabled config with that number: valueenc as stored when useenc is set, else
     * value; null when there is no such config.
     */
    String get(String configNumber);
}
