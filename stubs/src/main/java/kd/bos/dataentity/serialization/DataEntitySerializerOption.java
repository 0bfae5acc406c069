// Stand-in for the platform's entity serializer options (host platform API): the stand-in serializer always writes every property.
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {

    public void setIncludeComplexProperty(boolean includeComplexProperty) {
    }
}
