// Stand-in for the platform's creator property (host platform API): the user who made the row.
package kd.bos.entity.property;

public class CreaterProp extends BasedataProp {
}
