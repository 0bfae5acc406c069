/*
 * Edits a migration plan: the "group" and "bizsubarea" multi-select fields decide which sub-areas
 * appear in a left tree, and the "entryentity" grid shows only the item rows of the sub-areas
 * under the clicked tree node. Every item row across all sub-areas lives in the page cache under
 * ENTRY_CACHE_KEY as a Base64-serialized collection. afterBindData fills that cache, afterF7Select
 * merges the visible rows back into it per sub-area, deleteentry removes rows from it, and tree
 * clicks rebuild the grid from it. The tree's group-to-sub-area map and the last clicked sub-area
 * set are cached as well, and the F7 filters read both. On save the grid is replaced by the whole
 * cache, ordered by each item's index; an empty cache asks for confirmation and then saves again
 * through confirmCallBack.
 */
package kd.hdtc.hrdm.formplugin.web.schema;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdm.common.constants.HRDMConstants;
import kd.hdtc.hrdm.formplugin.web.utils.ImplItemFormUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>迁移方案编辑插件</p>
 */
public final class SchemaEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener,
    TreeNodeClickListener, HyperLinkClickListener {

  /**
   * 树结构缓存KEY
   */
  private static final String TREE_CACHE_KEY = "treeNodeMap";

  /**
   * 编排分录缓存
   */
  private static final String ENTRY_CACHE_KEY = "entryCache";

  /**
   * 当前的业务子领域ID
   */
  private static final String CURRENT_SUBAREA_ID_KEY = "bizSubAreaIdCache";

  /**
   * 日志类
   */
  private static final Log LOG = LogFactory.getLog(SchemaEditPlugin.class);

  /**
   * Hooks F7 filtering onto group, bizsubarea and item, re-caching onto item selection, and
   * handlers onto tree clicks and the entry hyperlink; all the page-cache bookkeeping below runs
   * from these handlers.
   */
  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    // 业务领域
    final BasedataEdit groupEdit = this.getView().getControl("group");
    groupEdit.addBeforeF7SelectListener(this);
    // 业务子领域
    final BasedataEdit bizSubAreaEdit = this.getView().getControl("bizsubarea");
    bizSubAreaEdit.addBeforeF7SelectListener(this);
    // 迁移对象
    final BasedataEdit itemEdit = this.getView().getControl("item");
    itemEdit.addBeforeF7SelectListener(this);
    itemEdit.addAfterF7SelectListener(this);
    // treeView（左侧树）
    final TreeView treeView = this.getView().getControl("treeviewap");
    treeView.addTreeNodeClickListener(this);
    // 分录
    final EntryGrid entry = this.getView().getControl("entryentity");
    entry.addHyperClickListener(this);
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    // The tree is built first because it writes the group-to-sub-area map that getBizSubAreaIdSet
    // reads on every node click.
    loadTreeView();
    // 操作缓存数据
    final DynamicObjectCollection entryCol = this.getModel().getEntryEntity("entryentity");
    // The rows loaded from the database seed the entry cache; putEntryCacheMap drops rows whose
    // item has no sub-area (id 0).
    final List<DynamicObject> entryList = entryCol.stream().collect(Collectors.toList());
    // 放入缓存
    putEntryCacheMap(entryList);
    // The sub-area field is editable only while at least one business area is chosen, the same
    // rule propertyChanged applies when "group" changes.
    this.getView().setEnable(!CollectionUtils.isEmpty((DynamicObjectCollection)
        this.getModel().getValue("group")), "bizsubarea");
  }

  /**
   * 加载treeView
   */
  private void loadTreeView() {
    // 授权范围
    final DynamicObjectCollection bizSubAreaCol = this.getModel().getDataEntity()
        .getDynamicObjectCollection("bizsubarea");
    // setTreeConfig deletes all nodes, so a "bizsubarea" change replaces the whole tree rather
    // than adding to it.
    final TreeView treeView = this.getView().getControl("treeviewap");
    // 设置树结构配置
    setTreeConfig(treeView);
    // The rebuilt tree has no clicked node, so the item picker goes back to the field's sub-areas.
    this.getPageCache().remove(CURRENT_SUBAREA_ID_KEY);
    // 加载左侧树结构
    final TreeNode root = getLeftTree(bizSubAreaCol);
    // 添加节点
    treeView.addNode(root);
    this.getView().updateView("treeviewap");
    // 当且仅当孩子不为空才作处理
    if (CollectionUtils.isEmpty(root.getChildren())) {
      // With no sub-areas chosen, only the root is shown and an empty map replaces any earlier one.
      this.getPageCache().put(TREE_CACHE_KEY, "{}");
      return;
    }
    // 分组-子领域映射关系
    final Map<Long, List<Long>> treeMap = Maps.newHashMapWithExpectedSize(HRDMConstants.MAP_SIZE);
    for (TreeNode groupNode : root.getChildren()) {
      treeMap.put(getGroupOrSubAreaId(groupNode.getId()),
          groupNode.getChildren().stream().map(node -> getGroupOrSubAreaId(node.getId()))
              .collect(Collectors.toList()));
    }
    this.getPageCache().put(TREE_CACHE_KEY, SerializationUtils.toJsonString(treeMap));
  }

  /**
   * id值被加上了前缀（分组/子领域），这里需要去掉
   *
   * @param nodeId 节点id
   * @return 去掉前缀后id
   */
  private Long getGroupOrSubAreaId(String nodeId) {
    // Node ids are "0" for the root, "1_<groupId>" and "2_<subAreaId>". For example, "1_10" gives
    // 10, while "0" has no prefix, so the whole string is parsed and gives 0. Any other first part
    // also makes the whole id be parsed, so it must then be numeric.
    final String[] nodeIdArr = nodeId.split("_");
    if (!("1".equals(nodeIdArr[0]) || "2".equals(nodeIdArr[0]))) {
      return Long.parseLong(nodeId);
    }
    return Long.parseLong(nodeIdArr[1]);
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent evt) {
    // 事件携带控件名
    final String sourceName = Optional.ofNullable(evt)
        .map(BeforeF7SelectEvent::getProperty)
        .map(IMetadata::getName)
        .orElse(null);
    // Only the sub-area and item pickers get extra filters; the group picker is registered but
    // falls through to the default branch unchanged.
    final ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
    switch (sourceName) {
      case "bizsubarea":
        setBizSubAreaF7Filter(showParameter);
        break;
      case "item":
        setItemF7QFilter(evt, showParameter);
        break;
      default:
    }
  }

  /**
   * 设置当前选择业务领域授权的业务子领域
   *
   * @param showParameter 列表参数
   */
  private void setBizSubAreaF7Filter(ListShowParameter showParameter) {
    // 业务分组
    final DynamicObjectCollection dyc = (DynamicObjectCollection) this.getModel().getValue("group");
    // Index 1 of each multi-select row is read as the selected business-area object, and its id is
    // collected.
    final HashSet<Long> groupIdSet = new HashSet<>();
    dyc.stream()
        .map(gro -> gro.get(1))
        .map(gro -> (DynamicObject) gro)
        .forEach(gro -> groupIdSet.add((Long) gro.get("id")));
    // With no area chosen the picker opens without a filter; the field is normally disabled then,
    // per afterBindData and propertyChanged.
    if (CollectionUtils.isEmpty(groupIdSet)) {
      return;
    }
    showParameter.getListFilterParameter().setFilter(new QFilter("group", "in", groupIdSet));
  }

  /**
   * f7字段过滤掉已选数据并过滤掉不在当前选择子领域范围内的实现项
   *
   * @param evt           事件类
   * @param showParameter 列表展示参数
   */
  private void setItemF7QFilter(BeforeF7SelectEvent evt, ListShowParameter showParameter) {
    // Two conditions are built: items already used anywhere in the cache are excluded, and the
    // remaining items must belong to the sub-areas of the current tree selection.
    final DynamicObject originalDyn = (DynamicObject) evt.getOriginalValue();
    final DynamicObjectCollection entryCol = getEntryCacheCollection();
    // 获取已选数据的迁移对象ID
    final Set<Long> itemIdSet = entryCol.stream()
        .map(entryDyn -> entryDyn.getLong("item.id"))
        .filter(itemId -> itemId != 0)
        .collect(Collectors.toSet());
    // Removing the row's current item keeps it pickable, so reopening the picker on a filled row
    // can still confirm the same item.
    if (originalDyn != null) {
      itemIdSet.remove(originalDyn.getLong("id"));
    }
    // The row's current item, which a pick replaces; afterF7Select takes it out of the cache.
    this.getPageCache().put("replaced_item_id", originalDyn == null ? "" : originalDyn.getString("id"));
    final QFilter itemFilter = new QFilter("id", "not in", itemIdSet);
    // 其次需根据当前选择的业务子领域过滤掉不相关数据
    final String currentSubAreaIdJson = this.getPageCache().get(CURRENT_SUBAREA_ID_KEY);
    Set<Long> bizSubAreaIdSet = new HashSet<>();
    // The cached selection is the comma-joined set written by treeNodeClick; for example,
    // "101,102" gives {101, 102}. It takes precedence over the form field.
    if (HRStringUtils.isNotEmpty(currentSubAreaIdJson)) {
      bizSubAreaIdSet = Arrays.stream(currentSubAreaIdJson.split(","))
          .map(id -> Long.parseLong(id))
          .collect(Collectors.toSet());
    } else {
      // Before any tree node is clicked, and after the tree is rebuilt or the plan saved, every
      // sub-area in the "bizsubarea" field is allowed; the ids are read the same way as the groups
      // in setBizSubAreaF7Filter.
      final DynamicObjectCollection dyc = (DynamicObjectCollection) this.getModel().getValue("bizsubarea");
      Set<Long> finalBizSubAreaIdSet = bizSubAreaIdSet;
      dyc.stream()
          .map(gro -> gro.get(1))
          .map(gro -> (DynamicObject) gro)
          .forEach(gro -> finalBizSubAreaIdSet.add((Long) gro.get("id")));

    }
    // Both conditions must hold, so a picked item is new to the plan and lies in one of the
    // sub-areas now shown.
    showParameter.getListFilterParameter()
        .setFilter(itemFilter.and(new QFilter("bizsubarea", "in", bizSubAreaIdSet)));
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    // 事件携带控件名
    final String changeFieldName = Optional.ofNullable(e)
        .map(PropertyChangedArgs::getProperty)
        .map(IMetadata::getName)
        .orElseGet(() -> "");
    switch (changeFieldName) {
      // 业务领域改变，清空已选业务子领域
      case "group":
        // Sub-areas depend on the chosen areas, so the old choice is cleared and the field stays
        // enabled only if some area remains.
        this.getModel().setValue("bizsubarea", null);
        this.getView().setEnable(!CollectionUtils.isEmpty((DynamicObjectCollection)
            this.getModel().getValue("group")), "bizsubarea");
        break;
      // 业务子领域改变，重新加载树结构
      case "bizsubarea":
        // Rebuilds the tree and its cached group map; the entry cache is keyed by sub-area and is
        // left as it is.
        loadTreeView();
        break;
      default:
    }
  }

  @Override
  public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
    // 获取分录
    final DynamicObjectCollection entryCol = this.getModel().getEntryEntity("entryentity");
    // Runs after an item is picked in the grid and pushes the visible rows into the entry cache.
    final List<DynamicObject> entryList = entryCol.stream().collect(Collectors.toList());
    // 获取缓存，并给当前所选行设置ID（避免生成多条数据）
    final DynamicObjectCollection entryCacheCol = getEntryCacheCollection();
    // setEntry creates fresh rows that carry only the item, so the cached row id is copied back
    // onto every visible row whose item is already cached. If the cache holds duplicate item ids,
    // the later row's id wins.
    final Map<Long, Long> itemIdAndEntryIdMap = entryCacheCol.stream()
        .collect(Collectors.toMap(dyn -> dyn.getLong("item.id"),
            dyn -> dyn.getLong("id"),
            (id1, id2) -> id2));
    for (DynamicObject dyn : entryList) {
      final Long itemId = dyn.getLong("item.id");
      if (itemIdAndEntryIdMap.containsKey(itemId)) {
        dyn.set("id", itemIdAndEntryIdMap.get(itemId));
      }
    }
    // The replaced item leaves the cache before the shown rows are put back, so the only row of a
    // sub-area re-picked with another sub-area's item is not kept as well.
    final String replacedItemId = this.getPageCache().get("replaced_item_id");
    if (HRStringUtils.isNotEmpty(replacedItemId)) {
      removeEntryCache(Lists.newArrayList(Long.parseLong(replacedItemId)));
    }
    // 将修改后的数据重新放入缓存
    putEntryCacheMap(entryList);
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    final FormOperate formOperate = (FormOperate) args.getSource();
    String operateKey = formOperate.getOperateKey();
    // The cached copies of the selected rows are removed by item id before the rows are deleted;
    // otherwise they would stay in the cache and return on the next tree click or save.
    if ("deleteentry".equals(operateKey)) {
      // 获取所删除的分录索引
      int[] selectRows = ((EntryGrid) this.getView().getControl("entryentity")).getSelectRows();
      // 获取当前model分录数据，数据重新给的index
      final DynamicObjectCollection entryCol = this.getModel().getDataEntity(true)
          .getDynamicObjectCollection("entryentity");
      // Selected indexes refer to the visible grid, whose rows are read from getDataEntity(true).
      // A row without an item yields id 0, which matches no cached row, because putEntryCacheMap
      // never caches rows without a sub-area.
      List<Long> itemIdList = Lists.newArrayListWithCapacity(selectRows.length);
      for (int rowIndex : selectRows) {
        final DynamicObject entryDyn = entryCol.get(rowIndex);
        itemIdList.add(entryDyn.getLong("item.id"));
      }
      // 从缓存中删除
      removeEntryCache(itemIdList);
    } else if ("save".equals(operateKey)) {
      // 清空原有数据
      final DynamicObjectCollection entryCol = this.getModel().getDataEntity(true)
          .getDynamicObjectCollection("entryentity");
      // Saving writes the whole cache, not just the visible rows, so the grid rows are discarded
      // first and rebuilt from the cache below.
      entryCol.clear();
      // 获取缓存
      final DynamicObjectCollection entryCacheCollection = getEntryCacheCollection();
      // 判断当前跳过空编排检查的标识
      final Boolean isEmptyEntrySave = Boolean.parseBoolean(
          this.getPageCache().get("empty_entry_save"));
      // An empty cache cancels this save and asks for confirmation. The "empty_entry_save" flag
      // set by confirmCallBack lets the repeated save pass through, and nothing here resets it
      // afterwards.
      if (CollectionUtils.isEmpty(entryCacheCollection) && !isEmptyEntrySave) {
        // 当前迁移方案下的迁移对象编排区域无任何数据，提示是否继续保存
        this.getView().showConfirm("当前迁移方案下的迁移对象编排区域无任何数据，是否保存迁移方案？", MessageBoxOptions.OKCancel,
            new ConfirmCallBackListener("SAVE_CONFIRM", this));
        args.setCancel(true);
        return;
      }
      // Rows are ordered by their item's "index" value; for example, items with index 3, 1, 2 are
      // saved in the order 1, 2, 3.
      entryCol.addAll(entryCacheCollection.stream()
          .sorted(Comparator.comparing(dyn -> dyn.getInt("item.index")))
          .collect(Collectors.toList()));
      // 为每条数据添加seq值，用于保留排列顺序
      for (int index = 0; index < entryCol.size(); index++) {
        // seq is the 1-based position after sorting, so it is unique per row and stores that
        // order.
        final DynamicObject entryDyn = entryCol.get(index);
        entryDyn.set("seq", index + 1);
      }
      // Because seq is unique, the merge function never runs and each seq maps to its own row's
      // item.
      final Map<Integer, DynamicObject> entryAndItemMap = entryCol.stream()
          .collect(Collectors.toMap(dyn -> dyn.getInt("seq"),
              dyn -> dyn.getDynamicObject("item"),
              (itemDy1, itemDy2) -> itemDy2));
      // All items are cleared before any is set again, so every row's item is then assigned afresh
      // from the map by its seq.
      for (int index = 0; index < entryCol.size(); index++) {
        final DynamicObject entryDyn = entryCol.get(index);
        entryDyn.set("item", null);
      }
      for (int index = 0; index < entryCol.size(); index++) {
        final DynamicObject entryDyn = entryCol.get(index);
        entryDyn.set("item", entryAndItemMap.get(entryDyn.getInt("seq")));
      }
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);
    final FormOperate formOperate = (FormOperate) args.getSource();
    String operateKey = formOperate.getOperateKey();
    // After saving, the grid holds every cached row, which is what the root node shows, so the
    // root is focused to match, and the item picker offers the root's sub-areas again.
    if ("save".equals(operateKey)) {
      this.getView().updateView("entryentity");
      final TreeView treeView = this.getView().getControl("treeviewap");
      // 防止右侧空业务子领域的影响
      treeView.focusNode(getTreeRoot());
      this.getPageCache().remove(CURRENT_SUBAREA_ID_KEY);
    }
  }

  /**
   * 将model内缓存放入page缓存中，需要重组数据
   *
   * @param entryList model数据
   */
  private void putEntryCacheMap(List<DynamicObject> entryList) {
    // Groups the given rows by their item's sub-area, keeping first-appearance order; a row with
    // no item or no sub-area lands under key 0.
    final Map<Long, List<DynamicObject>> currentEntryMap = entryList.stream()
        .collect(Collectors.groupingBy(dyn -> dyn.getLong("item.bizsubarea.id"),
            LinkedHashMap::new, Collectors.toList()));
    // 获取已有缓存
    final Map<Long, List<DynamicObject>> entryCacheMap = getEntryCacheMap();
    // 跳过无子领域的数据，按子领域覆盖缓存
    for (Map.Entry<Long, List<DynamicObject>> entry : currentEntryMap.entrySet()) {
      // Rows under key 0 are never cached, so every cached row has an item with a sub-area.
      if (entry.getKey() == 0) {
        continue;
      }
      // Each sub-area present in the rows replaces its whole cached list, while absent sub-areas
      // keep theirs. For example, cache {A: [a1, a2], B: [b1]} with rows [a1, a3] becomes {A: [a1,
      // a3], B: [b1]}. A new sub-area is appended after the existing ones.
      entryCacheMap.put(entry.getKey(), entry.getValue());
    }
    // 将Map转换为DynamicObjectCollection
    final DynamicObjectCollection entryCol = new DynamicObjectCollection();
    // The map is flattened in map order back into one collection, the shape that
    // getEntryCacheCollection and save read.
    entryCacheMap.values().forEach(list -> entryCol.addAll(list));
    // 序列化后存入缓存
    this.getPageCache().put(ENTRY_CACHE_KEY, SerializationUtils.serializeToBase64(entryCol));
  }

  /**
   * 将所删除的缓存清除
   *
   * @param itemIdList 所删除实现项ID列表
   */
  private void removeEntryCache(List<Long> itemIdList) {
    // An empty list leaves the cache untouched.
    if (CollectionUtils.isEmpty(itemIdList)) {
      return;
    }
    final DynamicObjectCollection entryCacheCollection = getEntryCacheCollection();
    // The collection is freshly deserialized, so it must be serialized and put back for the
    // removal to last.
    entryCacheCollection.removeIf(dyn -> itemIdList.contains(dyn.getLong("item.id")));
    this.getPageCache().put(ENTRY_CACHE_KEY, SerializationUtils.serializeToBase64(entryCacheCollection));
  }

  /**
   * 设置分录数据
   *
   * @param entryList 分录数据
   */
  private void setEntry(List<DynamicObject> entryList) {
    // Rebuilding the grid for a tree click is not a user edit, so the data-changed flag is
    // recorded here and restored at the end.
    Boolean isDataChanged = this.getModel().getDataChanged();
    // The row deletion, row creation and item assignments between beginInit and endInit run in the
    // model's init mode.
    this.getModel().beginInit();
    this.getModel().deleteEntryData("entryentity");
    if (!CollectionUtils.isEmpty(entryList)) {
      this.getModel().batchCreateNewEntryRow("entryentity", null, entryList.size());
      // 行索引
      for (int index = 0; index < entryList.size(); index++) {
        // Only the item is copied into each new row, matched by index; entry ids and other fields
        // of the cached rows are not carried over, and afterF7Select restores the ids by item.
        this.getModel().setValue("item", entryList.get(index).get("item"), index);
      }
    }
    this.getView().updateView("entryentity");
    this.getModel().endInit();
    // 按原有的数据改变状态恢复
    if (!isDataChanged) {
      // If the form was clean before, the removed-items state and the changed flag are reset, so
      // switching tree nodes alone does not mark the plan as modified.
      this.getModel().getDataEntity().getDataEntityState().setRemovedItems(false);
      this.getModel().setDataChanged(false);
    } else {
      this.getModel().getChangeDesc();
      this.getModel().getDataEntity().getDataEntityState().setRemovedItems(false);
      this.getModel().getDataEntity().getDataEntityState().getBizChangedProperties();
    }
  }

  /**
   * 获取左侧树结构
   *
   * @param bizSubAreaCol 授权范围集合
   * @return 左侧树结构
   */
  private TreeNode getLeftTree(DynamicObjectCollection bizSubAreaCol) {
    // The root has id "0" and an empty parent id; because the id is fixed, afterDoOperation can
    // focus a freshly built root.
    final TreeNode root = getTreeRoot();
    root.setIsOpened(true);
    if (CollectionUtils.isEmpty(bizSubAreaCol)) {
      return root;
    }
    // 子领域列表
    final List<DynamicObject> bizSubAreaList = bizSubAreaCol.stream()
        .map(bizAreaMul -> bizAreaMul.getDynamicObject("fbasedataid"))
        .collect(Collectors.toList());
    // 构建左侧树
    loadGroupLevel(root, bizSubAreaList);
    return root;
  }

  /**
   * 获取树结构
   *
   * @return 树结构
   */
  private TreeNode getTreeRoot() {
    return new TreeNode("", "0", "总方案");
  }

  /**
   * 构建树结构-分组级别
   *
   * @param root          根节点
   * @param bizSubAreaList 授权范围列表
   */
  private void loadGroupLevel(TreeNode root, List<DynamicObject> bizSubAreaList) {
    // The distinct (id, name) pairs of the areas that own the sub-areas become the group nodes, in
    // first-appearance order.
    final List<Pair<Long, String>> groupList = bizSubAreaList.stream()
        .map(dyn -> dyn.getDynamicObject("group"))
        .map(group -> Pair.of(group.getLong("id"), group.getString("name")))
        .distinct()
        .collect(Collectors.toList());
    // 按业务领域对业务子领域分组
    final Map<Long, List<Pair<Long, String>>> bizSubAreaGroupMap = bizSubAreaList.stream()
        .collect(Collectors.groupingBy(dyn -> dyn.getLong("group.id"),
            Collectors.mapping(dyn -> Pair.of(dyn.getLong("id"), dyn.getString("name")),
                Collectors.toList())));
    // Each group node gets the id "1_<areaId>" and its sub-areas, grouped by "group.id", as
    // children. Every area in groupList comes from some sub-area, so the lookup always finds a
    // list.
    groupList.stream().forEach(group -> {
      final TreeNode groupNode = new TreeNode(root.getId(), "1_" + group.getKey(), group.getValue());
      groupNode.setIsOpened(true);
      root.addChild(groupNode);
      loadBizSubAreaLevel(groupNode, bizSubAreaGroupMap.get(group.getKey()));
    });
  }

  /**
   * 构建树结构-子领域级别
   *
   * @param groupNode          分组节点
   * @param bizSubAreaList 母子关系列表
   */
  private void loadBizSubAreaLevel(TreeNode groupNode, List<Pair<Long, String>> bizSubAreaList) {
    bizSubAreaList.stream().forEach(dyn -> {
      // Sub-area nodes get the id "2_<subAreaId>"; getGroupOrSubAreaId and getBizSubAreaIdSet
      // strip this prefix.
      final TreeNode treeNode = new TreeNode(groupNode.getId(), "2_" + dyn.getKey(), dyn.getValue());
      groupNode.addChild(treeNode);
    });
  }

  /**
   * 设置左侧树配置
   *
   * @param treeView 左侧树控件
   */
  private void setTreeConfig(TreeView treeView) {
    // 删除所有树节点
    treeView.deleteAllNodes();
    // 不允许多选
    treeView.setMulti(false);
    // RootVisible
    treeView.setRootVisible(true);
    // 是否可拖动
    treeView.setDraggable(false);
    // 是否可放入
    treeView.setDroppable(false);
  }

  @Override
  public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
    // "item_id" holds the id of the item on the clicked row, which then opens in view-only mode.
    final Long implItemId = (Long) this.getModel().getValue("item_id",
        hyperLinkClickEvent.getRowIndex());
    ImplItemFormUtils.showImplItemForm(this.getView(), implItemId, OperationStatus.VIEW,
        null);
  }

  @Override
  public void treeNodeClick(TreeNodeEvent evt) {
    // An empty node id is ignored.
    final String nodeId = evt.getNodeId().toString();
    if (HRStringUtils.isEmpty(nodeId)) {
      return;
    }
    // The selected sub-areas drive both the rebuilt grid and the item picker. The picker reads
    // them back from CURRENT_SUBAREA_ID_KEY as a comma-joined list; for example, {101, 102} is
    // stored as "101,102".
    final Set<Long> currentBizSubAreaIdSet = getBizSubAreaIdSet(nodeId);
    showItemEntry(currentBizSubAreaIdSet);
    this.getPageCache().put(CURRENT_SUBAREA_ID_KEY, currentBizSubAreaIdSet.stream()
        .map(id -> String.valueOf(id))
        .collect(Collectors.joining(",")));
  }

  /**
   * 获取缓存内树数据
   *
   * @return 缓存内树数据
   */
  private Map<Long, List<Long>> getCacheTreeMap() {
    final ObjectMapper objectMapper = new ObjectMapper();
    try {
      // JSON object keys are strings, so the TypeReference makes Jackson turn them back into Long
      // keys, as in {"10":[101,102]}. A parse failure is logged and rethrown as KDBizException.
      return objectMapper.readValue(
          this.getPageCache().get(TREE_CACHE_KEY), new TypeReference<Map<Long, List<Long>>>() {
          }
      );
    } catch (JsonProcessingException e) {
      LOG.error("parse json data error");
      throw new KDBizException(e.getMessage());
    }
  }

  /**
   * 获取缓存的迁移对象数据，key：子领域ID
   *
   * @return 缓存内数据
   */
  private Map<Long, List<DynamicObject>> getEntryCacheMap() {
    // An absent cache gives an empty ordered map.
    final Map<Long, List<DynamicObject>> entryCacheMap = Maps.newLinkedHashMapWithExpectedSize(HRDMConstants.MAP_SIZE);
    // 反序列化获取dyc
    final String entryCacheJson = this.getPageCache().get(ENTRY_CACHE_KEY);
    if (HRStringUtils.isEmpty(entryCacheJson)) {
      return entryCacheMap;
    }
    final DynamicObjectCollection entryCol = (DynamicObjectCollection) SerializationUtils
        .deSerializeFromBase64(entryCacheJson);
    // Regroups the flat cached collection by each item's sub-area in stored order, the shape that
    // putEntryCacheMap and showItemEntry work on.
    return entryCol.stream()
        .collect(Collectors.groupingBy(dyn -> dyn.getLong("item.bizsubarea.id"),
            LinkedHashMap::new, Collectors.toList()));
  }

  /**
   * 获取缓存的迁移对象数据
   *
   * @return 缓存内数据
   */
  private DynamicObjectCollection getEntryCacheCollection() {
    // Returns an empty collection when nothing is cached, so callers can stream or clear it
    // directly.
    DynamicObjectCollection entryCol = new DynamicObjectCollection();
    // 反序列化获取dyc
    final String entryCacheJson = this.getPageCache().get(ENTRY_CACHE_KEY);
    if (HRStringUtils.isEmpty(entryCacheJson)) {
      return entryCol;
    }
    entryCol = (DynamicObjectCollection) SerializationUtils
        .deSerializeFromBase64(entryCacheJson);
    return entryCol;
  }

  /**
   * 根据节点ID找到相关业务子领域ID
   *
   * @param nodeId 节点ID
   * @return 业务子领域ID集合
   */
  private Set<Long> getBizSubAreaIdSet(String nodeId) {
    // 获取缓存树结构数据
    final Map<Long, List<Long>> treeMap = getCacheTreeMap();
    // 根据当前节点ID，获取当前业务子领域ID
    final String[] nodeIdArr = nodeId.split("_");
    // Root "0" yields every sub-area in the cached map, "1_10" the list mapped to area 10, and
    // "2_101" just {101}; any other prefix yields an empty set.
    final Set<Long> bizSubAreaIdSet = Sets.newHashSetWithExpectedSize(16);
    // 0——根节点，所有业务领域下的业务子领域；1——业务领域，当前所点业务领域下的业务子领域；2——业务子领域，
    if ("0".equals(nodeIdArr[0])) {
      treeMap.entrySet().stream()
          .map(entry -> entry.getValue())
          .forEach(subAreaList -> bizSubAreaIdSet.addAll(subAreaList));
    } else if ("1".equals(nodeIdArr[0])) {
      Long groupId = Long.parseLong(nodeIdArr[1]);
      bizSubAreaIdSet.addAll(treeMap.get(groupId));
    } else if ("2".equals(nodeIdArr[0])) {
      Long bizSubAreaId = Long.parseLong(nodeIdArr[1]);
      bizSubAreaIdSet.add(bizSubAreaId);
    }
    return bizSubAreaIdSet;
  }

  /**
   * 根据左侧树所点节点不同来展示实现项结果。
   * 根节点——子领域下所有实现项；
   * 业务领域——当前所点业务领域下的实现项；
   * 业务子领域——当前所点业务子领域下的实现项。
   *
   * @param bizSubAreaIdSet 根据所点树节点获取的子领域ID集合
   */
  private void showItemEntry(Set<Long> bizSubAreaIdSet) {
    final List<DynamicObject> itemList = Lists.newArrayListWithCapacity(HRDMConstants.LIST_SIZE);
    // 获取所有缓存内数据
    final Map<Long, List<DynamicObject>> entryCacheMap = getEntryCacheMap();
    // 填充数据，通过业务子领域ID获取
    // Collects the cached rows of the selected sub-areas in cache order; a sub-area with no cached
    // rows adds nothing, which can leave the grid empty.
    entryCacheMap.entrySet().stream()
        .filter(entry -> bizSubAreaIdSet.contains(entry.getKey()))
        .forEach(entry -> itemList.addAll(entry.getValue()));
    // 设置分录数据
    setEntry(itemList);
  }

  /**
   * 处理空编排保存确认，用户点击是之后重新保存
   *
   * @param evt 系统自带事件
   */
  @Override
  public void confirmCallBack(MessageBoxClosedEvent evt) {
    super.confirmCallBack(evt);
    // Handles the empty-plan prompt from beforeDoOperation: on Yes, the skip flag is set before
    // save is invoked again, so the second pass stores the plan with no rows. On any other answer,
    // the save stays cancelled.
    if (HRStringUtils.equals(evt.getCallBackId(), "SAVE_CONFIRM")) {
      // 用户点击是
      if (MessageBoxResult.Yes.equals(evt.getResult())) {
        // 跳过空标识符
        this.getPageCache().put("empty_entry_save", "true");
        // 重新调用保存
        this.getView().invokeOperation("save");
      }
    }
  }
}
