/*
 * Seed of the import-template tests: the source entity hrpi_person (with an employee query and a
 * history-model organisation of two versions), a business area with its sub-area and app, users,
 * and template 100 on hrdm_0personext.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import org.junit.jupiter.api.BeforeEach;

import kd.hdtc.hrdm.HostTestBase;

public abstract class ImportTempTestBase extends HostTestBase {

    /** Opens template 100 and saves it, which generates its middle table hrdm_0personext. */
    protected static final String[] GENERATE = {"open hrdm_importtemp 100", "op save"};

    /** The generation log form of template 100. */
    protected static final String OPEN_LOG = "open hrdm_middlegeneratelog templateId=100 midTableNumber=hrdm_0personext objnumber=hrdm_0personext";

    @BeforeEach
    void seed() {
        run("load " + DATA + "haos_adminorg.json", "load " + DATA + "hrpi_person.json", "load " + DATA + "hrpi_managerquery.json",
            "load " + DATA + "importtemp.json");
    }
}
