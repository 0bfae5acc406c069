/*
 * Fills and validates a dialog grid of migration tasks to be created from chosen migration
 * objects. On binding it loads the objects whose ids arrive in the "selectids" custom param and
 * keeps the enabled ones, sorted by index. It adds one row per object with a generated number, a
 * task type, and the current user as leader and processor. Before confirm runs, it checks numbers
 * for repeats within the grid and against existing tasks and cancels on any hit. After a
 * successful confirm, all rows go to onceClickMigrateTask; the autoexec and manualexec operations
 * set tasktype to 1 or 0 on the selected rows.
 */
package kd.hdtc.hrdm.formplugin.web.implitem;

import com.google.common.collect.Lists;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.implitem.IImplItemDomainService;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.common.constants.HRDMConstants;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 按所选迁移对象生成迁移任务的弹窗
 *
 */
public final class CreateTaskDailogEditPlugin extends HRDataBaseEdit {

	private static final String TIPS =
			ResManager.loadKDString("点击确认后将按照所选的迁移对象生成迁移任务，若不需要生成迁移任务，可以点击“移除”按钮，"
					+ "迁移任务进度可在HR数据迁移中心>迁移任务列表查看。", "CreateTaskDailogEditPlugin_0",
					"hdtc-hrdm-formplugin");

	private static final String AUTOEXEC = "autoexec";

	private static final String TASKTYPE = "tasktype";

	private static final String MANUALEXEC = "manualexec";

	/**
	 * Both domain services are fetched from ServiceFactory once per plugin instance and reused by
	 * every handler.
	 */
	private IInitTaskDomainService taskDomainService = ServiceFactory.getService(IInitTaskDomainService.class);

	private IImplItemDomainService implItemDomainService = ServiceFactory.getService(IImplItemDomainService.class);

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		((Label)getView().getControl("tips")).setText(TIPS);
		// Rows are added after binding, so entryEntityInit ends with an explicit updateView to
		// show them.
		entryEntityInit();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOp = (FormOperate)args.getSource();
		String operateKey = formOp.getOperateKey();
		if (HRStringUtils.equals(operateKey, "confirm")) {
			// Only confirm is validated here; autoexec and manualexec go through unchecked.
			checkNumberRepeat(args);
		}
	}

	private void checkNumberRepeat(BeforeDoOperationEventArgs args) {
		DynamicObjectCollection dys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		// 首先遍历验证明细列表的编码是否重复
		List<String> numberList = Lists.newArrayListWithCapacity(HRDMConstants.LIST_SIZE);
		Set<String> duplicateNumberSet = new HashSet<>();
		// Trace for grid numbers X, X, Y: the first X is added, the second moves X into the
		// duplicate set and removes it from the list, then Y is added. That leaves list [Y] and
		// set {X}, so only Y is looked up in the database. A third X would go back into the list
		// and be queried as well.
		dys.stream().forEach(dyc -> {
			String number = dyc.getString("number");
			if (numberList.contains(number)) {
				duplicateNumberSet.add(number);
				numberList.remove(number);
			} else {
				numberList.add(number);
			}
		});
		// 去数据库校验
		if (numberList.size() > 0) {
			// Any task the database returns for these numbers counts as a duplicate, whatever its
			// other fields are.
			DynamicObject[] resultArr = taskDomainService.getTasksByNumbers(numberList);
			Arrays.stream(resultArr).forEach(result -> duplicateNumberSet.add(result.getString("number")));
		}
		// One duplicate gives a single error notification, while several are listed one per line
		// in a confirm box; both cases cancel the operation.
		if (duplicateNumberSet.size() == 1) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("编码%1$s已存在。", "CreateTaskDailogEditPlugin_2",
							"hdtc-hrdm-formplugin", duplicateNumberSet.iterator().next()));
			args.setCancel(true);
		} else if (duplicateNumberSet.size() > 1) {
			StringBuilder sb = new StringBuilder();
			duplicateNumberSet.forEach(number -> {
				sb.append(ResManager.loadKDString("编码%1$s已存在。", "CreateTaskDailogEditPlugin_2",
						"hdtc-hrdm-formplugin", number)).append("\n");
			});

			this.getView().showConfirm(
					ResManager.loadKDString("校验提示", "CreateTaskDailogEditPlugin_3", "hdtc-hrdm-formplugin"),
					ResManager.loadKDString("编码重复", "CreateTaskDailogEditPlugin_4", "hdtc-hrdm-formplugin"),
					sb.toString(), MessageBoxOptions.OK, ConfirmTypes.Default, null, null, null);
			args.setCancel(true);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate formOp = (FormOperate)args.getSource();
		String operateKey = formOp.getOperateKey();
		OperationResult operationResult = args.getOperationResult();
		// Tasks are generated only when confirm succeeded, meaning checkNumberRepeat did not
		// cancel it. Every grid row is passed, not just the selected ones.
		if (HRStringUtils.equals(operateKey, "confirm") && operationResult.isSuccess()) {
			// 点击确定后的逻辑，生成迁移任务
			DynamicObjectCollection dys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
			taskDomainService.onceClickMigrateTask(dys);
		} else if (HRStringUtils.equals(operateKey, AUTOEXEC)) {
			// 自动执行操作逻辑
			autoExecHandle();
		} else if (HRStringUtils.equals(operateKey, MANUALEXEC)) {
			// 手动执行操作逻辑
			manualExecHandle();
		}
	}

	private void manualExecHandle() {
		EntryGrid grid = this.getView().getControl("entryentity");
		int[] selectRows = grid.getSelectRows();
		// An empty selection shows a tip and changes no row.
		if (selectRows.length == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据。", "CreateTaskDailogEditPlugin_5",
					"hdtc-hrdm-formplugin"));
			return;
		}
		for (int selectRow : selectRows) {
			DynamicObject row = this.getModel().getEntryRowEntity("entryentity", selectRow);
			// Manual execution sets type 0 on every selected row without checking migratetype.
			row.set(TASKTYPE, 0);
			this.getView().updateView("entryentity", selectRow);
		}

		this.getView().showSuccessNotification(
				ResManager.loadKDString("操作成功。", "CreateTaskDailogEditPlugin_6", "hdtc-hrdm-formplugin"));
	}

	private void autoExecHandle() {
		EntryGrid grid = this.getView().getControl("entryentity");
		int[] selectRows = grid.getSelectRows();
		if (selectRows.length == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据。", "CreateTaskDailogEditPlugin_5",
					"hdtc-hrdm-formplugin"));
			return;
		}
		// 取数方式非数据模板才能设置自动执行
		for (int selectRow : selectRows) {
			DynamicObject row = this.getModel().getEntryRowEntity("entryentity", selectRow);
			String migrateType = row.getDynamicObject("implitemrel").getString("migratetype");
			if (HRStringUtils.equals(migrateType, "A")) {
				this.getView().showTipNotification(ResManager.loadKDString("取数方式为数据模板的数据无法设置为自动任务。",
						"CreateTaskDailogEditPlugin_1", "hdtc-hrdm-formplugin"));
				return;
			}
		}

		// Rows are changed only after the whole selection passed the check above, so a single row
		// with migratetype "A" leaves every selected row unchanged.
		for (int selectRow : selectRows) {
			DynamicObject row = this.getModel().getEntryRowEntity("entryentity", selectRow);
			row.set(TASKTYPE, 1);
			this.getView().updateView("entryentity", selectRow);
		}

		this.getView().showSuccessNotification(
				ResManager.loadKDString("操作成功。", "CreateTaskDailogEditPlugin_6", "hdtc-hrdm-formplugin"));
	}

	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		super.afterDeleteRow(e);
		// 检测分录有没有数据，如果没有，不能点击确定按钮
		DynamicObjectCollection dys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		// Only disables the button; nothing in this class enables it again when rows reappear.
		if (dys.getRowCount() == 0) {
			this.getView().setEnable(Boolean.FALSE, "btnok");
		}
	}

	private void entryEntityInit() {
		// 获取页面参数
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// Without selectids the grid stays empty, and the rest of the initialisation is skipped.
		if (!customParams.containsKey("selectids")) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<Long> idList = (List<Long>)customParams.get("selectids");
		DynamicObject[] implItemDys = implItemDomainService.getImplItemByIds(idList);
		DynamicObjectCollection dys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		// 获取当前操作人，作为各个任务的任务负责人和任务执行人
		DynamicObject curUser =
				BusinessDataServiceHelper.loadSingle(Long.valueOf(RequestContext.get().getCurrUserId()), "bos_user");
		// 查询所有迁移对象的迁移任务
		DynamicObject[] taskArr = taskDomainService.getTasks("number,implitemrel.id",
				new QFilter("implitemrel", "in", idList).toArray());
		// 按照迁移对象的ID进行分组
		Map<Long, List<DynamicObject>> implItemTaskGroupMap = Arrays.stream(taskArr)
				.collect(Collectors.groupingBy(task -> task.getLong("implitemrel.id")));
		// 分录初始化：对已启用的迁移对象按index排序，编码规则为：迁移对象编码_当前日期_序号，
		// 当天已存在迁移任务时取最大序号+1，否则为001
		Arrays.
				stream(implItemDys)
				.filter(implItem -> HRStringUtils.equals(implItem.getString("enable"), "1"))
				.sorted(Comparator.comparing(it -> it.getString("index"))).forEach(implItem -> {
					DynamicObject row = dys.addNew();
					// The number is derived only from tasks already stored for this object, which
					// were fetched once before the loop.
					row.set("number", structInitTask(implItem, implItemTaskGroupMap));
					row.set("name", implItem.getString("name"));
					// Migratetype "B" starts as type 1, the value autoexec sets; every other type
					// starts as 0, the value manualexec sets.
					row.set(TASKTYPE, HRStringUtils.equals(implItem.getString("migratetype"), "B") ? 1 : 0);
					row.set("implitemrel", implItem);
					// Each person field receives one entry that references the current user loaded
					// above.
					structMulBasedataVal(row, curUser, "taskleader");
					structMulBasedataVal(row, curUser, "taskprocessperson");
				});
		this.getView().updateView("entryentity");
	}

	private String structInitTask(DynamicObject implItem, Map<Long, List<DynamicObject>> implItemTaskGroupMap) {

		long implItemId = implItem.getLong("id");
		String implItemNumber = implItem.getString("number");

		// 获取当前操作日期，格式为yyyyMMdd
		String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).trim().replace("-", "");

		// 构建当前迁移对象的任务编号模板，格式为迁移对象编号_日期_
		String prefix = implItemNumber + "_" + dateStr + "_";
		// Example with prefix P_ and stored numbers P_001, P_009 and P_x1: the numeric suffixes
		// are 1 and 9, and the widest is 3 digits. The result is max 9 + 1 = 10, padded to "010",
		// giving P_010. Tasks numbered under other days or other prefixes are filtered out above.
		if (implItemTaskGroupMap.containsKey(implItemId)) {
			List<DynamicObject> taskList = implItemTaskGroupMap.get(implItemId);
			// 提取以prefix开头的编号列表
			List<String> taskNumberList = taskList
					.stream()
					.map(task -> task.getString("number"))
					.filter(number -> number.startsWith(prefix))
					.collect(Collectors.toList());
			// 处理后的数值列表
			List<BigInteger> numbers = new ArrayList<>();
			// 后缀的最大长度，用于补前导零
			int maxLength = 0;
			// 遍历taskNumberList，处理每个元素
			for (String item : taskNumberList) {
				if (item.startsWith(prefix)) {
					// 用substring方法从prefix的长度位置开始截取字符串，得到后缀部分（如 001）
					String suffix = item.substring(prefix.length());
					// 检查后缀部分是否为纯数字
					if (isNumeric(suffix)) {
						// 如果后缀是纯数字，将其转换为整数类型
						BigInteger num = new BigInteger(suffix);
						// 将转换后的数字添加到数值列表numbers中
						numbers.add(num);
						// The width follows the longest numeric suffix. For suffixes "0099" and
						// "5", max 99 + 1 = 100 is padded to four digits as "0100".
						maxLength = Math.max(maxLength, suffix.length());
					}
				}
			}

			// 获取最大值并+1
			if (!numbers.isEmpty()) {
				BigInteger max = numbers.stream().max(BigInteger::compareTo).orElse(BigInteger.ZERO);
				// 加1
				BigInteger result = max.add(BigInteger.ONE);
				// 格式化为最大字符串长度，前导零
				String formatted = formatResult(result, maxLength);
				return prefix + formatted;
			} else {
				// Existing tasks whose numbers all carry a different day or a non-numeric suffix
				// also restart the sequence at 001.
				return prefix + "001";
			}
		} else {
			return prefix + "001";
		}

	}

	/**
	 * 判断字符串是否为纯数字
	 *
	 * @param str 输入字符串（可能为null或空）
	 * @return 是否为纯数字（true：纯数字；false：非纯数字）
	 */
	private boolean isNumeric(String str) {
		// 检查是否为null或空，并使用chars()流检查每个字符
		return str != null && !str.isEmpty() && str.chars().allMatch(c -> c >= '0' && c <= '9');
	}

	/**
	 * 将 BigInteger 转换为与原字符串长度一致的字符串
	 *
	 * @param number           BigInteger 类型的数字
	 * @param originalMaxLength 原字符串的最大长度
	 * @return 格式化后的字符串
	 */
	private String formatResult(BigInteger number, int originalMaxLength) {
		String numStr = number.toString();
		// A result wider than the old suffixes is returned unpadded, so 999 + 1 with width 3
		// becomes "1000".
		if (numStr.length() > originalMaxLength) {
			// 如果结果长度超过原长度，直接返回（避免截断）
			return numStr;
		} else {
			// 补前导零到原长度
			return String.format("%" + originalMaxLength + "s", numStr).replace(' ', '0');
		}
	}

	/**
	 * Appends one multi-basedata entry whose fbasedataid references the given user to the field's
	 * existing collection, so calling it twice on one field adds two entries.
	 */
	private void structMulBasedataVal(DynamicObject row, DynamicObject curUser, String field) {
		// 获取字段集合
		DynamicObjectCollection docs = row.getDynamicObjectCollection(field);
		// 新增一行
		DynamicObject dy = new DynamicObject(docs.getDynamicObjectType());
		// 赋值
		dy.set("fbasedataid", curUser);
		docs.add(dy);
		row.set(field, docs);
	}
}
