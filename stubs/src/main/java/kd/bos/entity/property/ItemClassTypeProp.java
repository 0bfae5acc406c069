// Stand-in for the platform's item class type property (host platform API): the entity of an item class.
package kd.bos.entity.property;

public class ItemClassTypeProp extends FieldProp {
}
