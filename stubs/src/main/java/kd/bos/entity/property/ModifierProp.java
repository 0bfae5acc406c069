// Stand-in for the platform's modifier property (host platform API): the user who last changed the row.
package kd.bos.entity.property;

public class ModifierProp extends BasedataProp {
}
