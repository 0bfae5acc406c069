// Stand-in for the HR extension's employee field design (host platform API): a field picking from an employee query.
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.businessfield.BasedataField;

/** {@link #getBaseEntityId()} is the metadata id of the query entity (metadata "entity" of an "employee" field). */
public class EmployeeField extends BasedataField {
}
