/*
 * Design metadata of a generated middle table, as found by its entity number.
 */
package kd.hdtc.hrdm.business.domain.midtable.middle.bo;

public class MetadataBo {

    private final String id;

    /** Metadata with that id. */
    public MetadataBo(String id) {
        this.id = id;
    }

    /** Design-metadata id. */
    public String getId() {
        return id;
    }
}
