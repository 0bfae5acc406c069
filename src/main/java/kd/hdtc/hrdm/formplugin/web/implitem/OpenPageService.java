/*
 * Reads a JSON link description and opens its target in one of three ways: a plain URL, a list
 * page inside an app, or an app menu item. A URL holding the current_env placeholder is parsed
 * into query parameters and opened as a list inside its app. A URL holding the current_env_url
 * placeholder gets the client context path in place of its prefix. A value without a pageUrl is
 * treated as a menu id. openPageInAppView sets the fields urlParam, openAppId, checkRightAppId,
 * formPageId and dataEntityType, and the helpers it calls afterwards read them, so they only work
 * after it has run. When customParams marks the page resource as inittask, both the URL and menu
 * paths carry the initbatch value.
 */
package kd.hdtc.hrdm.formplugin.web.implitem;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.util.StringUtils;
import kd.hdtc.hrdbs.common.util.PredicateContainer;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/** 
 * 跳转生成页面类
 * 
 */
public class OpenPageService {
    /**
     * Keys of the JSON map given to openPage: VALUE holds either a JSON text with a pageUrl or a
     * menu id, and KEY holds the app id used on the menu path.
     */
    private static final String VALUE = "value";
    private static final String KEY = "key";
    // 链接地址键
    private static final String PAGE_URL = "pageUrl";
    // 当前环境占位符
    private static final String CURRENT_ENV_PREFIX = "${current_env.}";
    private static final String CURRENT_ENV_URL_PREFIX = "${current_env_url.}";
    /**
     * The whole prefix that openQueryList replaces with the client context path; the URL is
     * lowercased before this, so the lowercase placeholders can match.
     */
    private static final String LINK_PRE = "http://${current_env_url.}";
    // 表单标识
    private static final String FORMID = "formid";
    private static final String BILLFORMID = "billformid";
    private static final String BILLFORM_ID = "billformId";
    // 分割符号
    private static final String SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String QUERY_MARK = "?";
    private static final String VIEW = "view";
    private static final String APP_NAME = "appname";
    private static final String APP_MAIN_NUMBER = "appmainnumber";
    private static final String SUB_MAIN_TAB_KEY = "_submaintab_";
    private static final String APP = "app";
    private static final String RIGHT_APP = "rightapp";
    /**
     * Start of formPageId, which is used to find a tab this view opened earlier.
     */
    private static final String PAGE_PREFIX = "hrdm_init";
    // 打开新页面的appId
    private String openAppId;
    // 打开新页面所校验权限的appId
    private String checkRightAppId;
    // 中间表单id
    private String formPageId;
    // url参数
    private Map<String, String> urlParam;
    // 跳转页面主实体对象
    private MainEntityType dataEntityType;
    /**
     * Source of the pageResource and initbatch values used by openQueryList and
     * getInitCustomParam.
     */
    private Map<String, Object> customParams;
    private IFormView view;

    public OpenPageService(Map<String, Object> customParams, IFormView view) {
        this.customParams = customParams;
        this.view = view;
    }

    /**
     * 跳转页面
     * 
     * @param checkPageAddr 页面信息
     */
    public void openPage(String checkPageAddr) {
        if (HRStringUtils.isEmpty(checkPageAddr)) {
            return;
        }
        // The branch is chosen by a plain text search: any VALUE containing the word pageUrl is
        // parsed as JSON, and any other VALUE is passed on as a menu id.
        Map<String, String> linkPageMap = SerializationUtils.fromJsonString(checkPageAddr, Map.class);
        if (linkPageMap.get(VALUE).contains(PAGE_URL)) {
            // 跳转页面
            String pageUrl = JSONObject.parseObject(linkPageMap.get(VALUE)).getString(PAGE_URL).toLowerCase(Locale.ROOT);
            if (pageUrl.contains(CURRENT_ENV_PREFIX)) {
                // The query part after "?" becomes a map, e.g.
                // "...?type=list&billformid=abc&formid=def" gives {type=list, billformid=abc,
                // formid=def}; Guava throws IllegalArgumentException for a segment without "=" or
                // for a duplicate key.
                Map<String, String> param =
                    Splitter.on(SEPARATOR).withKeyValueSeparator(KEY_VALUE_SEPARATOR).split(pageUrl.substring(pageUrl.indexOf(QUERY_MARK) + 1));
                // Only list links are opened; any other type value does nothing.
                if (HRStringUtils.equals(param.get("type"), "list")) {
                    openPageInAppView(param);
                }
            } else if (pageUrl.contains(CURRENT_ENV_URL_PREFIX)) {
                openQueryList(pageUrl);
            } else {
                // A URL with neither placeholder is opened as it is, apart from the lowercasing.
                view.openUrl(pageUrl);
            }
        } else {
            openPage(linkPageMap);
        }
    }

    private void openQueryList(String str) {
        str = str.replace(LINK_PRE, RequestContext.get().getClientFullContextPath()).replace(FORMID, FORMID).replace(BILLFORM_ID,
            BILLFORMID);
        PredicateContainer<Map<String, Object>> predicateContainer = PredicateContainer.getInstance();
        predicateContainer.append(param -> HRStringUtils.equals(param.get("pageResource").toString(), "inittask"));
        // URL 中拼接入参
        if (predicateContainer.allMatch(customParams)) {
            // The batch is appended with "&", so the URL is expected to already have a query
            // string.
            str += "&initbatch=" + customParams.get("initbatch").toString();
        }
        view.openUrl(str);
    }

    private void openPageInAppView(Map<String, String> param) {
        urlParam = param;
        try {
            // When the bill form id can't be resolved as an entity type, the code falls back to
            // the form metadata's parent entity and uses that entity's key.
            dataEntityType = EntityMetadataCache.getDataEntityType(param.get(BILLFORMID));
        } catch (Exception e) {
            FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(param.get(BILLFORMID));
            String parentId = formMetadata.getParentId();
            if (HRStringUtils.isNotEmpty(parentId)) {
                EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(parentId, MetaCategory.Entity);
                dataEntityType = EntityMetadataCache.getDataEntityType(entityMetadata.getKey());
            }
        }
        // An explicit app parameter overrides the entity's own app, and rightapp defaults to the
        // app being opened.
        openAppId = param.get(APP) == null ? dataEntityType.getAppId() : param.get(APP);
        checkRightAppId = param.get(RIGHT_APP) == null ? openAppId : param.get(RIGHT_APP);
        // E.g. billformid "abc", formid "def" and page id "p1" give "hrdm_initabcdefp1"; new tabs
        // append random digits to this, so a prefix match finds them again.
        formPageId = PAGE_PREFIX + param.get(BILLFORMID) + param.get(FORMID) + view.getPageId();
        // The app shell is opened first, because openPageWhenAppPageOpen then looks up its view.
        OpenPageUtils.openAppAndPage(openAppId, null, buildParamMap(), view);
        openPageWhenAppPageOpen();
    }

    private Map<String, Object> buildParamMap() {
        AppInfo app = AppMetadataCache.getAppInfo(openAppId);
        Map<String, Object> paramMap = Maps.newHashMap();
        String appName =
            HRStringUtils.isNotEmpty(app.getName().getLocaleValue()) ? app.getName().getLocaleValue() : app.getNumber();
        paramMap.put(VIEW, view);
        paramMap.put(APP_NAME, appName);
        paramMap.put(APP_MAIN_NUMBER, app.getHomeNum());
        return paramMap;
    }

    private void openPageWhenAppPageOpen() {
        // The app view's page id is the app id followed by the main view's page id, the same value
        // set as the parent page id in getListShowParameter.
        String appPageId = openAppId + view.getMainView().getPageId();
        IFormView appPageView = view.getMainView().getViewNoPlugin(appPageId);
        if (appPageView != null) {
            Tab subTab = appPageView.getControl(SUB_MAIN_TAB_KEY);
            for (Control item : subTab.getItems()) {
                // If a tab from an earlier open exists, it is activated and its actions are sent
                // to the app view, so no second copy is opened.
                if (item.getKey().startsWith(formPageId)) {
                    subTab.activeTab(item.getKey());
                    view.sendFormAction(appPageView);
                    return;
                }
            }
        }
        // Reached when the app view isn't found or none of its tabs matches the prefix.
        view.showForm(getListShowParameter());
    }

    private ListShowParameter getListShowParameter() {
        ListShowParameter show = new ListShowParameter();
        show.setFormId(urlParam.get(FORMID));
        show.setBillFormId(urlParam.get(BILLFORMID));
        show.setAppId(openAppId);
        show.setRootPageId(view.getMainView().getPageId());
        show.setParentPageId(openAppId + view.getMainView().getPageId()); // 仅支持一层导航
        show.setCustomParam("checkRightAppId", checkRightAppId);
        getInitCustomParam().entrySet().forEach(entry -> show.setCustomParam(entry.getKey(), entry.getValue()));
        show.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Sixteen random digits make each page id unique while keeping the formPageId prefix that
        // the tab search relies on.
        show.setPageId(formPageId + StringUtils.randomNumber(16));
        String caption = dataEntityType.getDisplayName().getLocaleValue();
        show.setCaption(caption);
        return show;
    }

    private Map<String, Object> getInitCustomParam() {
        PredicateContainer<Map<String, Object>> predicateContainer = PredicateContainer.getInstance();
        predicateContainer.append(param -> HRStringUtils.equals(param.get("pageResource").toString(), "inittask"));
        Map<String, Object> map = Maps.newHashMap();
        // 初始化任务页面传入批次参数
        if (predicateContainer.allMatch(customParams)) {
            map.put("initbatch", customParams.get("initbatch").toString());
        }
        return map;
    }

    protected void openPage(Map<String, String> argMap) {
        // On the menu path, KEY is the app id and VALUE is the menu id looked up among that app's
        // menus.
        AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(argMap.get(KEY), false);
        List<AppMenuElement> appMenus = appMetadata.getAppMenus();
        if (CollectionUtils.isEmpty(appMenus)) {
            return;
        }
        // Joins the parameter strings of the menus whose id matches; with no match the result is
        // empty and an empty map is used.
        String parameters = appMenus.stream().filter(menu -> HRStringUtils.equals(argMap.get(VALUE), menu.getId()))
            .map(AppMenuElement::getParameter).collect(Collectors.joining());
        Map<String, Object> parameterMap = new HashMap<>();
        if (HRStringUtils.isNotEmpty(parameters)) {
            parameterMap = SerializationUtils.fromJsonString(parameters, HashMap.class);
        }
        // An effectively final copy, so the lambda below can add to it.
        Map<String, Object> finalParameterMap = parameterMap;
        getInitCustomParam().entrySet().forEach(entry -> finalParameterMap.put(entry.getKey(), entry.getValue()));
        OpenPageUtils.openMenu(view, argMap.get(VALUE), argMap.get(KEY), finalParameterMap);
    }
}
