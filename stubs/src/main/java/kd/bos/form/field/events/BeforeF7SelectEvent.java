// Stand-in for the event before a base-data picker opens (host platform API).
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Holds property, list parameters and original value; addCustomQFilter appends the filter to those
 * parameters' QFilters list.
 */
public class BeforeF7SelectEvent extends EventObject {
    private final IDataEntityProperty property;
    private final ListShowParameter parameter;
    private final Object originalValue;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, ListShowParameter parameter, Object originalValue) {
        super(source);
        this.property = property;
        this.parameter = parameter;
        this.originalValue = originalValue;
    }

    public IDataEntityProperty getProperty() { return property; }

    public FormShowParameter getFormShowParameter() { return parameter; }

    public Object getOriginalValue() { return originalValue; }

    /** The filter narrows the picker's rows. */
    public void addCustomQFilter(QFilter filter) { parameter.getListFilterParameter().getQFilters().add(filter); }
}
