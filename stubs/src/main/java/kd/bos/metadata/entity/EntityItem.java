// Stand-in for the platform's entity design item (host platform API): an entity, entry or field element.
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

public class EntityItem<T> extends AbstractElement {
}
