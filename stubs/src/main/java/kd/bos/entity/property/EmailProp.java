// Stand-in for the platform's email property (host platform API): an address as text.
package kd.bos.entity.property;

public class EmailProp extends TextProp {
}
