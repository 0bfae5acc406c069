// Stand-in for the platform's metadata categories (host platform API): which part of a metadata is read.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
