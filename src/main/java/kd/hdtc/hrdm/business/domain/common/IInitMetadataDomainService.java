/*
 * Design metadata of generated middle tables: lookup by number and removal.
 */
package kd.hdtc.hrdm.business.domain.common;

import java.util.Map;
import java.util.Set;

import kd.hdtc.hrdm.business.domain.midtable.middle.bo.MetadataBo;

public interface IInitMetadataDomainService {

    /** Metadata of those entity numbers, by number; numbers without metadata are left out. */
    Map<String, MetadataBo> getMetadataBoMap(Set<String> entityNumbers);

    /** Removes the design metadata (form and entity) with that id, of the app and cloud with those ids. */
    void deleteMetadata(String metadataId, String bizAppId, String bizCloudId);
}
