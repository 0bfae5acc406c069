// Stand-in for the platform's designed email field (host platform API): an address.
package kd.bos.metadata.entity.commonfield;

public class EmailField extends Field<Object> {
}
