// Stand-in for the platform's entry type (host platform API): row type of an entry.
package kd.bos.entity;

public class EntryType extends EntityType {
}
