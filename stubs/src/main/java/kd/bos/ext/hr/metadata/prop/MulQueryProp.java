// Stand-in for the HR extension's multi-select query property (host platform API): several rows of a query entity.
package kd.bos.ext.hr.metadata.prop;

import kd.bos.entity.property.MulBasedataProp;

public class MulQueryProp extends MulBasedataProp {
}
