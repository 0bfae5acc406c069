// Stand-in for the platform's metadata element interface (host platform API): a named element.
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
