/*
 * Shows one check-result shortcut tile inside the "checklinkpanel" container and keeps its address
 * as JSON in the "checkpageaddr" field. After binding, afterBindData parses the stored JSON into a
 * (key, value) pair and hands it to addLinkPanel, which builds a flex panel holding an optional
 * delete icon, an icon and a label, then adds it to the container. Clicking "checkvectorap" opens
 * the modal "bos_quicklaunchconfig" form; its close callback removes the old tile, adds the chosen
 * one and writes its JSON back to the model. The icon opens the stored page through
 * OpenPageService, and the delete icon removes the tile and clears the field.
 */
package kd.hdtc.hrdm.formplugin.web.implitem;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.IconAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Pair;

public final class ImplItemLinkPageEditPlugin extends HRDataBaseEdit {

    public static final String CACHE_LINK_URL = "cache_linkUrl";
    /**
     * Only getShowName uses this, to log names it fails to parse.
     */
    private static Log LOG = LogFactory.getLog(ImplItemLinkPageEditPlugin.class);
    private static final String CHECKVECTORAP = "checkvectorap";
    private static final String CHECKLINKPANEL = "checklinkpanel";
    private static final String LINK_PAGE_CONFIG_CALL_BACK = "linkPageConfigCallBack";
    private static final String IFLEXPANEL = "iflexpanel";
    private static final String ICONAP_DEL = "iconap_del";
    private static final String ICONAP = "iconap";
    private static final String CENTER = "center";
    private static final String VALUE = "value";
    private static final String KEY = "key";
    private static final String PAGE_URL = "pageUrl";
    private static final String IMGURL = "imgUrl";

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // 处理快捷方式菜单。
        if (key.startsWith(ICONAP)) {
            Button button = new Button();
            button.setKey(key);
            button.setView(getView());
            if (!HRStringUtils.equals(key, CHECKVECTORAP)) {
                button.addClickListener(this);
            }
            e.setControl(button);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // With no data entity there is no stored address and nothing to lock, so the rest is
        // skipped.
        if (ObjectUtils.isEmpty(dataEntity)){
            return;
        }
        // Passes isnew false because the tile is rebuilt from the field's own value, so writing it
        // back is not needed.
        loadLinkPanel(dataEntity.getString("checkpageaddr"));
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Only edit and view status reach setLockField. Its lockField(false, ...) calls disable
        // group, bizsubarea and entityobjscope, leaving them open while a record is being added.
        if (HRStringUtils.equals(status.name(), OperationStatus.EDIT.name()) || HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())) {
            this.setLockField();
        }
    }

    private void setLockField() {
        this.lockField(false, this.getControl("group"));
        this.lockField(false, this.getControl("bizsubarea"));
        this.lockField(false, this.getControl("entityobjscope"));
    }

    /**
     * enable is passed straight to setEnable, so false disables the field. Controls that are not a
     * FieldEdit, null included, are left alone.
     */
    private void lockField(boolean enable, Control control) {
        if (control instanceof FieldEdit) {
            FieldEdit edit = (FieldEdit) control;
            edit.setEnable("", enable, 0);
        }
    }

    private void loadLinkPanel(String pageaddr) {
        // An empty field means no tile was saved. The value must be the {"key": ..., "value": ...}
        // object that addLinkPanel writes, and it always yields exactly one pair.
        if (HRStringUtils.isEmpty(pageaddr)) {
            return;
        }
        Map<String, String> linkPageMap = SerializationUtils.fromJsonString(pageaddr, Map.class);
        List<Pair<String, String>> menuList = new ArrayList<>();
        menuList.add(Pair.of(linkPageMap.get(KEY), linkPageMap.get(VALUE)));

        if (!CollectionUtils.isEmpty(menuList)) {
            this.addLinkPanel(menuList, Boolean.FALSE);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The static vector control needs its click listener here. The tiles' icons get theirs in
        // onGetControl.
        addClickListeners(CHECKVECTORAP);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        // opKey stays empty when the source is not a Control, so none of the branches match.
        String opKey = "";
        Object source = e.getSource();
        if (source instanceof Control) {
            opKey = ((Control) source).getKey();
        }
        if (HRStringUtils.equals(opKey, CHECKVECTORAP)) {
            this.showF7();
        } else if (HRStringUtils.equals(opKey, ICONAP_DEL)) {
            this.deleteCheckPage();
        } else if (HRStringUtils.equals(opKey, ICONAP)) {
            Map<String, Object> customParamMap = new HashMap<>();
            // The page is opened from the saved JSON in the model, not from the tile, so the
            // "pageResource" parameter travels with every open.
            customParamMap.put("pageResource", "implitem");
            String checkPageAddr=this.getModel().getDataEntity().getString( "checkpageaddr" );
            OpenPageService openPageService = new OpenPageService(customParamMap,this.getView());
            openPageService.openPage(checkPageAddr);
        }
    }

    private void deleteCheckPage() {
        //校验结果页面的删除
        Container container = this.getView().getControl(CHECKLINKPANEL);
        container.deleteControls(new String[]{IFLEXPANEL});
        //同时删除校验结果页面的model值
        this.getModel().setValue("checkpageaddr", null);
    }

    private void showF7() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setShowTitle(true);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("bos_quicklaunchconfig");
        showParameter.setCloseCallBack(new CloseCallBack(this, LINK_PAGE_CONFIG_CALL_BACK));
        // The current view's app id is cleared before the modal opens, and closedCallBack sets it
        // back to "hrdm" as its first step.
        this.getView().getFormShowParameter().setAppId(null);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The app id is restored before the empty-data returns below, so it comes back even when
        // the dialog closes without a selection.
        getView().getFormShowParameter().setAppId("hrdm");
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // The dialog returns a list of maps and only the first map is used.
        List<Map<String, String>> retDatas = (List<Map<String, String>>) e.getReturnData();
        // 弹窗关闭回调事件：删除具体跳转页面
        if (CollectionUtils.isEmpty(retDatas)) {
            return;
        }

        List<Pair<String, String>> menuList = new ArrayList<>();
        Map<String, String> retData = retDatas.get(0);
        if (ObjectUtils.isEmpty(retData)) {
            return;
        }

        // An external link becomes (title, JSON built by linkUrlInit). A menu becomes (appId,
        // menuId), which addLinkPanel later resolves through AppMetadataCache.
        if (retData.containsKey(CACHE_LINK_URL)) {
            menuList.add(Pair.of(retData.get("cache_linkTitle"), this.linkUrlInit(retData)));
        } else {
            menuList.add(Pair.of(retData.get("cache_sel_appId"), retData.get("cache_sel_menuId")));
        }
        // The tile is replaced and the new address saved (isnew true) only when the callback id
        // matches the one set in showF7.
        if (LINK_PAGE_CONFIG_CALL_BACK.equals(actionId)) {
            this.deleteCheckPage();
            this.addLinkPanel(menuList, Boolean.TRUE);
        }
    }

    /**
     * 外链地址初始化逻辑。
     *
     * @param dataMap 回传数据。
     * @return 转换后的地址。
     */
    private String linkUrlInit(Map<String, String> dataMap) {
        Map<String, String> extUrlMap = new HashMap<>();
        String cacheLinkUrl = dataMap.get(CACHE_LINK_URL);
        String cacheLinkIcon = dataMap.get("cache_linkIcon");
        if (HRStringUtils.isNotEmpty(cacheLinkUrl)) {
            extUrlMap.put(PAGE_URL, cacheLinkUrl.toUpperCase(Locale.ROOT));
        }
        if (HRStringUtils.isNotEmpty(cacheLinkIcon)) {
            extUrlMap.put(IMGURL, cacheLinkIcon);
        }
        return JSONObject.toJSONString(extUrlMap);
    }


    private void addLinkPanel(List<Pair<String, String>> menuList, boolean isnew) {

        if (CollectionUtils.isEmpty(menuList)) {
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>(menuList.size());
        Map<String, String> pageMap = new HashMap<>();

        menuList.forEach(menuPair -> {
            FlexPanelAp flexAp;
            if (menuPair.getValue().contains(PAGE_URL)) {
                pageMapValSetter(pageMap, menuPair);
                flexAp = this.createFlexAp(menuPair, null, getView());
            } else {
                AppMenuInfo appMenuInfo = this.getAppMenuInfo(menuPair);
                pageMapValSetter(pageMap, menuPair);
                flexAp = this.createFlexAp(null, appMenuInfo, getView());
            }
            list.add(flexAp.createControl());
        });
        Container container = this.getView().getControl(CHECKLINKPANEL);
        container.addControls(list);
        // 记录添加的校验结果页面的地址
        if (isnew) {
            this.getModel().setValue("checkpageaddr", SerializationUtils.toJsonString(pageMap));
        }
    }

    private void pageMapValSetter(Map<String, String> pageMap, Pair<String, String> menuPair) {
        pageMap.put(KEY, menuPair.getKey());
        pageMap.put(VALUE, menuPair.getValue());
    }


    private AppMenuInfo getAppMenuInfo(Pair<String, String> menuPair) {
        // Menu ids are looked up in upper case, then lower case, then as given, and the first hit
        // is returned. If all three miss, it returns null, and createFlexAp then gets neither obj
        // nor menu info: the tile shows the default icon and an empty name.
        AppMenuInfo appMenuInfo = AppMetadataCache.getAppMenuInfo(menuPair.getKey(),
                menuPair.getValue().toUpperCase(Locale.ROOT));
        if (appMenuInfo == null) {
            appMenuInfo = AppMetadataCache.getAppMenuInfo(menuPair.getKey(),
                    menuPair.getValue().toLowerCase(Locale.ROOT));
        }
        if (appMenuInfo == null) {
            appMenuInfo = AppMetadataCache.getAppMenuInfo(menuPair.getKey(),
                    menuPair.getValue());
        }
        return appMenuInfo;
    }

    protected FlexPanelAp createFlexAp(Object obj, AppMenuInfo appMenuInfo, IFormView view) {

        FlexPanelAp flexAp = this.createFlexPanelAp();
        IconAp icon = createIconAp(appMenuInfo, obj);
        if (view != null && !this.getModel().getDataEntity().getBoolean("issyspreset")) {
            createDelIcon(flexAp);
        }
        createLabelAp(appMenuInfo, obj, flexAp, icon);

        return flexAp;
    }

    private void createDelIcon(FlexPanelAp flexAp) {
        //查看状态下不显示
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!HRStringUtils.equals(OperationStatus.VIEW.name(), status.name())) {
            IconAp icondel = new IconAp();
            icondel.setKey(ICONAP_DEL);
            icondel.setName(new LocaleString("delete"));
            icondel.setImageKey("/icons/pc/other/deleteicon_normal.png");
            icondel.setHeight(new LocaleString("19px"));
            icondel.setWidth(new LocaleString("19px"));
            icondel.setZIndex(1);
            Style style = new Style();
            Margin margin = new Margin();
            margin.setBottom("-10px");
            margin.setLeft("42px");
            style.setMargin(margin);
            icondel.setStyle(style);
            flexAp.getItems().add(icondel);
        }
    }


    private void createLabelAp(AppMenuInfo appMenuInfo, Object obj, FlexPanelAp flexAp, IconAp icon) {
        // The icon built by the caller is added here, just before the label. The label takes the
        // menu's name when one was resolved, and otherwise the display name taken from obj.
        LabelAp label = new LabelAp();
        label.setKey("ilabel");
        if (ObjectUtils.isEmpty(appMenuInfo)) {
            label.setName(new LocaleString(this.getShowName(obj)));
        } else {
            label.setName(appMenuInfo.getName());
        }
        label.setWidth(new LocaleString("90px"));
        label.setHeight(new LocaleString("30px"));
        label.setTextAlign(CENTER);
        label.setAutoTextWrap(true);
        label.setLineHeight("15px");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("3px");
        style.setMargin(margin);
        label.setStyle(style);
        // The label is 90px wide, the same width as the flex panel from createFlexPanelAp.
        flexAp.getItems().add(icon);
        flexAp.getItems().add(label);
    }

    private IconAp createIconAp(AppMenuInfo appMenuInfo, Object obj) {
        IconAp icon = new IconAp();
        icon.setKey(ICONAP);
        String iconUrl = "/icons/pc/entrance/default_48_48.png";
        // Without menu info, the image comes from the "imgUrl" in the link JSON and falls back to
        // the default icon when missing. With menu info, the menu's shortcut icon is used if it is
        // not empty.
        if (ObjectUtils.isEmpty(appMenuInfo)) {
            String url = "";
            if (obj instanceof Pair) {
                // The value parsed here is the JSON that linkUrlInit produced, since this branch
                // is only reached for values containing "pageUrl".
                url = JSONObject.parseObject((String) ((Pair) obj).getValue()).getString(IMGURL);
            } else if (obj instanceof ImmutableTriple) {
                url = JSONObject.parseObject((String) ((ImmutableTriple) obj).getRight()).getString(IMGURL);
            }
            icon.setName(new LocaleString(this.getShowName(obj)));
            if (HRStringUtils.isNotEmpty(url)) {
                iconUrl = url;
            }
        } else {
            icon.setName(appMenuInfo.getName());
            iconUrl = HRStringUtils.isEmpty(appMenuInfo.getShortcutIcon()) ? iconUrl : appMenuInfo.getShortcutIcon();
        }
        icon.setImageKey(iconUrl);
        icon.setClickable(true);
        icon.setHeight(new LocaleString("48px"));
        icon.setWidth(new LocaleString("48px"));
        icon.setRadius("6px");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("3px");
        style.setMargin(margin);
        icon.setStyle(style);
        return icon;
    }

    private String getShowName(Object obj) {
        // A Pair yields its key and an ImmutableTriple its middle element. Anything else,
        // including null, yields "".
        if (obj instanceof Pair) {
            return getShowName(((Pair<String, String>) obj).getKey());
        } else if (obj instanceof ImmutableTriple) {
            return getShowName(((ImmutableTriple<String, String, String>) obj).getMiddle());
        } else {
            return "";
        }
    }

    private String getShowName(String name) {
        // The name may be a multilingual JSON map such as {"zh_CN": "...", "GLang": "..."} or
        // plain text, which is stored under "GLang". The current request language wins, then
        // "GLang", then "-". For example, plain "" gives {"GLang": ""}, both lookups are empty,
        // and the result is "-".
        try {
            Map<String, String> nameMap = new HashMap<>();
            if (name.startsWith("{") && name.endsWith("}")) {
                nameMap = SerializationUtils.fromJsonString(name, Map.class);
            } else {
                nameMap.put("GLang", name);
            }
            if (ObjectUtils.isEmpty(nameMap)) {
                return name;
            }
            name = nameMap.get(RequestContext.get().getLang().toString());
            if (!HRStringUtils.isEmpty(name)) {
                return name;
            }
            name = nameMap.get("GLang");
            if (!HRStringUtils.isEmpty(name)) {
                return name;
            }
            return "-";
        } catch (Exception e) {
            LOG.warn("name={}", name, e);
            return name;
        }
    }


    private FlexPanelAp createFlexPanelAp() {
        FlexPanelAp flexAp = new FlexPanelAp();
        flexAp.setKey(IFLEXPANEL);
        // This builds a 90px-wide column that centres its contents and neither grows nor shrinks,
        // with 5px side margins between tiles.
        flexAp.setDirection("column");
        flexAp.setAlignItems(CENTER);
        flexAp.setGrow(0);
        flexAp.setJustifyContent(CENTER);
        flexAp.setAlignItems(CENTER);
        flexAp.setShrink(0);
        flexAp.setWidth(new LocaleString("90px"));
        flexAp.setOverflow("hidden");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("5px");
        margin.setLeft("5px");
        margin.setTop("15px");
        style.setMargin(margin);
        flexAp.setStyle(style);

        return flexAp;
    }
}
