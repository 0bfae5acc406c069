// Stand-in for the form plugin base (host platform API): lifecycle hooks and view helpers.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import standin.FormView;

/**
 * Hooks have empty bodies; model, cache and controls come from the view given to setView. The
 * listener helpers cast that view to FormView and add this plugin under "click" or "itemClick" for
 * each key.
 */
public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {
    private IFormView view;

    public void setView(IFormView view) { this.view = view; }

    public IFormView getView() { return view; }

    public IDataModel getModel() { return view.getModel(); }

    public IPageCache getPageCache() { return view.getPageCache(); }

    public <T extends Control> T getControl(String key) { return view.getControl(key); }

    /** Sends clicks of these controls to this plugin's click(). */
    public void addClickListeners(String... keys) {
        for (String k : keys) {
            ((FormView) view).listeners("click", k).add(this);
        }
    }

    /** Sends item clicks of these toolbars to this plugin's itemClick(). */
    public void addItemClickListeners(String... keys) {
        for (String k : keys) {
            ((FormView) view).listeners("itemClick", k).add(this);
        }
    }

    public void initialize() { }

    public void registerListener(EventObject e) { }

    public void preOpenForm(PreOpenFormEventArgs e) { }

    public void createNewData(BizDataEventArgs e) { }

    public void afterCreateNewData(EventObject e) { }

    public void afterLoadData(EventObject e) { }

    public void beforeBindData(EventObject e) { }

    public void afterBindData(EventObject e) { }

    public void propertyChanged(PropertyChangedArgs e) { }

    public void beforeDoOperation(BeforeDoOperationEventArgs e) { }

    public void afterDoOperation(AfterDoOperationEventArgs e) { }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) { }

    public void beforeClosed(BeforeClosedEvent e) { }

    public void onGetControl(OnGetControlArgs e) { }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) { }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) { }
}
