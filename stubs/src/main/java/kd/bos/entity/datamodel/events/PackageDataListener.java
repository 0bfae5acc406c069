// Stand-in for a listener of cells packaged for the client (host platform API).
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent e);
}
