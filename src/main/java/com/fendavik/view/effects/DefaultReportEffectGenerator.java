/*
 * Turns JSON effect definitions stored under custom cell property 123 into HTML attributes, markup
 * and inline scripts for the web view of a report. generate decides by report type. For a report
 * definition it writes auto-size attributes, records reference templates, expands group effects
 * into inserted rows, and then appends effect attributes to each cell's HTML event. For expanded
 * or row reports it hands each effect cell to a builder that replaces the cell value with markup,
 * then emits one hidden script row for the collected refresh effects. Later steps read maps that
 * earlier steps fill, so the order of steps matters.
 */
package com.fendavik.view.effects;

import com.fendavik.config.utils.GezClassUtil;
import com.fendavik.exception.FendavikException;
import com.fendavik.icon.IconFactory;
import com.fendavik.view.effects.impl.DefaultGroupDataGenerator;
import com.runqian.mis2.util.DBAccess;
import com.runqian.report4.cache.CacheManager;
import com.runqian.report4.cache.ReportCache;
import com.runqian.report4.control.CellPosition;
import com.runqian.report4.input.ExcelNotation;
import com.runqian.report4.model.NormalCell;
import com.runqian.report4.model.ReportDefine;
import com.runqian.report4.model.engine.ExtCellSet;
import com.runqian.report4.model.engine.ExtNormalCell;
import com.runqian.report4.model.engine2.RowReport;
import com.runqian.report4.usermodel.Area;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.IByteMap;
import com.runqian.report4.usermodel.INormalCell;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.usermodel.IRowCell;
import com.runqian.report4.usermodel.MacroMetaData;
import com.runqian.report4.usermodel.ParamMetaData;
import com.runqian.report4.util.ReportParser;
import com.runqian.report4.view.html.HtmlReport5;
import com.runqianapp.common.log.GEZLoggerManager;
import com.runqianapp.common.util.Base64Util;
import com.runqianapp.mis2.resourcetree.ResourceCacheOperator;
import com.runqianapp.mis2.resourcetree.ResourceInfo;
import com.runqianapp.schedule.utils.PathUtils;
import com.runqianapp.showReport.utils.ShowReportUtils;
import com.runqianapp.view.ContextHelper;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * generate overwrites the request, appRootPath and customGenerator fields on every call. It
 * appends to the template map, the refresh map and the processed-source list but does not clear
 * them. Concurrent or repeated calls on one instance therefore share this state.
 */
public class DefaultReportEffectGenerator extends AbstractReportEffectGenerator {
	
	// 日志标签
	private static final String LOG_TAG = "DEFAULTREPORTEFFECTGENERATOR";
	
	// 单元格特效类型
	private static List<String> cellEffectTypes = new ArrayList<String>();
	
	static {
		// Only cells whose effectType appears in this list are recorded as reference templates by
		// registerReferences. A new effect type that should serve as a style template has to be
		// added here.
		cellEffectTypes.add("referenced");
		cellEffectTypes.add("singleButton");
		cellEffectTypes.add("helpButton");
		cellEffectTypes.add("fileSelector");
		cellEffectTypes.add("resourceSelector");
		cellEffectTypes.add("orgSelector");
		cellEffectTypes.add("roleSelector");
		cellEffectTypes.add("fontSelector");
		cellEffectTypes.add("fontSizeSelector");
		cellEffectTypes.add("colorSelector");
		cellEffectTypes.add("upload");
		cellEffectTypes.add("stepper");
	}
	
	// 基准特效
	private Map<String, ReferenceEffectHelper> referenceHelpers;
	
	// 报表刷新特效
	private Map<String, JSONArray> refreshEffects;
	/**
	 * Both maps are keyed by effect name. A later template with the same name replaces an earlier
	 * one, while refresh entries with the same name are appended to one array and later become one
	 * generated refresh function.
	 */
	public DefaultReportEffectGenerator() {
		referenceHelpers = new HashMap<String, ReferenceEffectHelper>();
		refreshEffects = new HashMap<String, JSONArray>();
	}
	
	/**
	 * Set from the "request" entry of params on each generate call. Its context path is the
	 * fallback application root when params carry no "appRootPath".
	 */
	private HttpServletRequest request = null;
	
	// 应用根路径
	private String appRootPath = null;
	
	/**
	 * Reloaded on every generate call. It stays null when the custom class cannot be found or
	 * loaded, and then the extra processing pass is skipped.
	 */
	private AbstractReportEffectGenerator customGenerator = null; 
	
	@Override
	public IReport generate(IReport ir, Context ctx, Map<String, Object> params) {
		// When params lack "appRootPath", params must map "request" to an HttpServletRequest,
		// because the fallback below dereferences it to get the context path.
		request = (HttpServletRequest) params.get("request");
		appRootPath = (String) params.get("appRootPath");
		
		// Loading happens before the branch on report type. A missing custom class is only logged,
		// and the built-in processing continues in both branches.
		customGenerator = loadCustomGenerator();
		
		// appRootPath is later written into file, font, upload and image markup, so it must be
		// resolved before any builder runs.
		if (appRootPath == null) {
			appRootPath = request.getContextPath();
		}
		
		try {
			// Report definitions get attribute-based effects appended to the HTML event, while
			// expanded cell sets and row reports get generated markup as cell values. Any other
			// IReport type is returned untouched.
			if (ir instanceof ReportDefine) {
				// 自动适应特效
				applyAutoSize(ir);
				// 基准特效
				registerReferences(ir);
				// 分组特效
				registerGroupEffects(ir);
				// 设置单元格类型与HTML事件
				int rowCount = ir.getRowCount();
				// The row and column counts are read after registerGroupEffects has inserted group
				// rows, so this loop also visits the cells that group expansion copied in from
				// reference templates.
				short colCount = ir.getColCount();
				for (int i=1;i<=rowCount;i++) {
					for (int j=1;j<=colCount;j++) {
						INormalCell normalCell = ir.getCell(i, (short)j);
						if (normalCell == null) {
							continue;
						}
						Area area = normalCell.getMergedArea();
						// Only the top-left cell of a merged area is processed; the other cells of
						// the area receive the result through applyEffectToSpannedCells. For
						// example, for a merge from (3,2) to (4,3), only i=3, j=2 passes this
						// check.
						if (area == null || (area.getBeginRow() == i && area.getBeginCol() == j)) {
							IByteMap customMap = normalCell.getCustomPropertiesMap();
							if (customMap == null) {
								continue;
							}
							// Custom property 123 holds the effect definition as a JSON string,
							// and cells without it carry no effect.
							if (!customMap.containsKey((byte) 123)) {
								continue;
							}
							String jsonStr = (String) customMap.get((byte) 123);
							// parseEffectObject returns null for blank or malformed text, which
							// skips the cell instead of failing the whole report.
							JSONObject effectObj = parseEffectObject(jsonStr);
							if (effectObj == null) {
								continue;
							}
							String effectType = effectObj.has("effectType") ?
									effectObj.getString("effectType") : null;
							JSONObject effectDetail = null;
							String html = null;
							if (effectType != null) {
								effectDetail = getEffectDefail(effectObj);
								
								// 根据单元格是否为表达式返回不同的HTML事件，注意在这里有些特效是无HTML事件
								html = normalCell.getHTMLEvent();
								// The existing HTML event is kept and attributes are appended to
								// it. This is why the name and auto-size attributes written
								// earlier by applyAutoSize survive on autoSize cells.
								if (html == null) {
									html = "";
								}
								// 单元格值变化
								String valueChange = null;
								// getString throws when valueChange is missing. The empty catch
								// then leaves valueChange null, so no attribute and no expression
								// is added.
								try {
									valueChange = effectDetail.getString("valueChange");
								} catch (Exception e) {
								}
								if (valueChange != null) {
									// A leading '=' marks an expression. The text after it goes
									// into the cell's expression map through putHtmlExp instead of
									// becoming a literal attribute, so "=A1+1" stores "A1+1" under
									// the key "valueChange".
									if (valueChange.startsWith("=")) {
										putHtmlExp(normalCell, "valueChange", valueChange.substring(1));
									} else {
										html += " valueChange=\"" + valueChange + "\" ";
									}
								}
								// A referenced cell only keeps its valueChange handling and the
								// style copy below. Every other effect type also gets an effect
								// attribute and its type-specific attributes.
								if (!"referenced".equals(effectType)) {
									// parameter, link, refresh and autoSave keep their existing
									// cell type. All other non-referenced types are set to cell
									// type code -58, the same code every markup-producing builder
									// in this class assigns.
									if (!"parameter".equals(effectType) &&
											!"link".equals(effectType) &&
											!"refresh".equals(effectType) &&
											!"autoSave".equals(effectType)) {
										normalCell.setCellType((byte) -58);
									}
									html += " effect=\"" + effectType + "\" ";
									// 名称
									String name = effectDetail.has("name") ? effectDetail.getString("name") : null;
									if ( name != null) {
										if (name.startsWith("=")) {
											putHtmlExp(normalCell, "name", name.substring(1));
										} else {
											html += " name=\"" + name + "\" ";
										}
									}
									// 分组特效
									if ("rowGroup".equals(effectType)) {
										// For rowGroup, show defaults to "first" when the detail
										// does not specify it.
										String show = effectDetail.has("show") ? effectDetail.getString("show") : "first";
										html += " show=\"" + show + "\" ";
									} else if ("buttonGroup".equals(effectType)) {
										String buttons = effectDetail.has("buttons") ? 
												effectDetail.getString("buttons") : "";
										// The button list is Base64-encoded. Base64 text contains
										// no double quotes, so the encoded definition cannot end
										// the surrounding attribute early.
										html += " buttons=\"" + Base64Util.Base64Encode(buttons) + "\"";
										String position = effectDetail.has("position") ?
												effectDetail.getString("position") : "absolute";
										html += " position=\"" + position + "\"";
									} else if ("autoSave".equals(effectType)) {
										// 自动保存数据输入特效
										Iterator it = effectDetail.keys();
										while (it.hasNext()) {
											String key = it.next().toString();
											String keyValue = effectDetail.getString(key);
											if (!"name".equals(key)) {
												if (keyValue.startsWith("=")) {
													putHtmlExp(normalCell, key, keyValue.substring(1));
												} else {
													html += " " + key + "=\"" + keyValue + "\" ";
												}
											}
										}
									} else if ("smallChart".equals(effectType)) {
										// 图表特效
										String chartType = effectDetail.has("chartType") ?
												effectDetail.getString("chartType") : "CircleChart";
										// chartType defaults to CircleChart and config to an empty
										// JSON object. The config is Base64-encoded for the same
										// quoting reason as the button list.
										html += " chartType=\"" + chartType + "\"";
										String config = effectDetail.has("config") ? effectDetail.getString("config") : "{}";
										html += " config=\"" + Base64Util.Base64Encode(config) + "\"";
									}
								}
								// The HTML event is written for every cell that has an effect
								// type, including referenced cells, whose event is then the old
								// event plus any valueChange attribute.
								normalCell.setHTMLEvent(html);
								// 设置区域特效样式为基准特效样式
								String reference = effectDetail.has("reference") ? effectDetail.getString("reference") : "";
								copyReferenceStyle(normalCell, reference);
								
								// 处理合并区域特效
								applyEffectToSpannedCells(ir, i, j, effectDetail, html);
							}
						}
					}
				}
				
				// 加载应用定制的报表特效处理类
				if (customGenerator != null) {
					// The custom generator receives the fully processed definition, and its return
					// value replaces ir as the result of generate.
					ir = customGenerator.generate(ir, ctx, params);
				}
				
			} else if (ir instanceof ExtCellSet || ir instanceof RowReport) {
				// 处理特效
				int rowCount = ir.getRowCount();
				// Cells in an expanded report are visited in row-major order. Refresh entries are
				// therefore registered in that order, and the first cell of each refresh name
				// supplies that name's shared settings.
				short colCount = ir.getColCount();
				for (int i=1;i<=rowCount;i++) {
					for (int j=1;j<=colCount;j++) {
						INormalCell normalCell = ir.getCell(i, (short)j);
						if (normalCell == null) {
							continue;
						}
						Area area = normalCell.getMergedArea();
						// Same merged-area rule as for definitions: only a merge's top-left cell,
						// or an unmerged cell, is dispatched.
						if (area == null || (area.getBeginRow() == i && area.getBeginCol() == j)) {
							IByteMap customMap = normalCell.getCustomPropertiesMap();
							// Only the presence of key 123 is checked here. processCellEffect
							// reads and parses the JSON itself and returns quietly when it is
							// blank or malformed.
							if (customMap != null && customMap.containsKey((byte) 123)) {
								processCellEffect(normalCell, i, (short) j, ir, ctx, params);
							}
						}
					}
				}
				// 添加刷新特效JS
				appendRefreshScript(ir, ctx, params);
				// 加载应用定制的报表特效处理类
				if (customGenerator != null) {
					// The custom generator runs after the refresh script row has been appended, so
					// it sees that extra hidden row as part of the report.
					ir = customGenerator.generate(ir, ctx, params);
				}
			}
		} catch (JSONException e) {
			// Only JSONException is caught at this level. The report is returned with whatever
			// changes were made before the failure, while other exception types propagate to the
			// caller.
			GEZLoggerManager.log(LOG_TAG, GEZLoggerManager.LOGLEVEL_ERROR, "JSON对象解析失败，请检查JSON格式是否正确！");
		}
		return ir;
	}
	
	/**
	 * Instantiates a class named CustomReportEffectGenerator, in the default package, through its
	 * no-argument constructor. Any exception along the way is logged and yields null: a failed
	 * lookup, a missing class, or a class that does not extend AbstractReportEffectGenerator.
	 */
	private AbstractReportEffectGenerator loadCustomGenerator() {
		AbstractReportEffectGenerator generator = null;
		try {
			URL url = Thread.currentThread().getContextClassLoader().getResource("/");
			url = new File(url.getFile()).getParentFile().getParentFile().toURL();
			// The class loader comes from GezClassUtil for the relative directory
			// mis2/custom/vrsr/effects/classes. The cast requires that loader to be a
			// URLClassLoader, and a failed cast is caught like any other failure.
			URLClassLoader classLoader = (URLClassLoader) GezClassUtil.getClassLoader("mis2/custom/vrsr/effects/classes");
			generator = (AbstractReportEffectGenerator) classLoader.loadClass("CustomReportEffectGenerator").newInstance();
		} catch (Exception e) {
			GEZLoggerManager.log(LOG_TAG, GEZLoggerManager.LOGLEVEL_ERROR, "未找到客户化特效处理类！");
		}
		return generator;
	}
	
	/**
	 * 合并单元格特效处理
	 * @param ir
	 * @param curRow 起始行
	 * @param curCol 起始列
	 * @param effectDetail
	 * @param html
	 * @throws JSONException
	 */
	private void applyEffectToSpannedCells(IReport ir, int curRow, int curCol, JSONObject effectDetail, String html) throws JSONException {
		// Copies the HTML event only when name, row, col and show are all present. row and col
		// give the area size counted from the top-left cell, so row=2, col=3 at (5,1) updates
		// (5,2), (5,3), (6,1), (6,2) and (6,3), skipping (5,1) itself.
		if ((effectDetail != null) && (effectDetail.has("name")) && (effectDetail.has("row")) && (effectDetail.has("col")) &&
				(effectDetail.has("show"))) {
			String name = effectDetail.getString("name");
			int row = effectDetail.getInt("row");
			int col = effectDetail.getInt("col");
			String show = effectDetail.has("show") ? effectDetail.getString("show") : "first";
			for (int m=0;m < row;m++) {
				for (int n = 0;n < col;n++) {
					if ((m == 0) && (n == 0)) {
						continue;
					}
					INormalCell normalCellNext = ir.getCell(curRow + m, (short)(curCol + n));
					if (normalCellNext != null) {
						// A literal name is already inside html as a name attribute. Only an '='
						// name needs a separate expression entry on each copied cell.
						if (name.startsWith("=")) {
							putHtmlExp(normalCellNext, "name", name.substring(1));
						}
						normalCellNext.setHTMLEvent(html);
					}
				}
			}
		}
	}
	
	/**
	 * 表达式保存
	 * @param normalCell
	 * @param name
	 * @param exp
	 */
	@SuppressWarnings("unchecked")
	private void putHtmlExp(INormalCell normalCell, String name, String exp) {
		// Expressions accumulate in a String-to-String map stored under custom key -123. A second
		// call with the same name replaces the earlier expression. The cell's custom properties
		// map must already exist, because it is used without a null check.
		IByteMap customMap = normalCell.getCustomPropertiesMap();
		Map<String, String> htmlExpMap = (Map<String, String>) customMap.get((byte) -123);
		if (htmlExpMap == null) {
			htmlExpMap = new HashMap<String, String>();
		}
		htmlExpMap.put(name, exp);
		// The map is put back even when it already existed, so that a newly created map is stored.
		// The properties map is then set on the cell again.
		customMap.put((byte) -123, htmlExpMap);
		normalCell.setCustomPropertiesMap(customMap);
	}

	/**
	 * 添加刷新特效脚本
	 * @param ir
	 * @param ctx
	 * @param params
	 * @throws JSONException
	 */
	private void appendRefreshScript(IReport ir, Context ctx, Map<String, Object> params) throws JSONException {
		// reportName prefixes the extended cell names in '#' parameters. A '#B2' value in a report
		// named rpt becomes '#rpt_' followed by B2's extended cell name.
		String reportName = (String) params.get("name");
		// One JavaScript function is generated per refresh name. All entries that registerRefresh
		// collected under that name are merged into a single data object for one request.
		Set<Map.Entry<String, JSONArray>> entrySet = refreshEffects.entrySet();
		Iterator<Map.Entry<String, JSONArray>> it = entrySet.iterator();
		StringBuilder sb = new StringBuilder();
		sb.append("<script type=\"text/javascript\">\n");
		while (it.hasNext()) {
			Map.Entry<String, JSONArray> entry = it.next();
			try {
				// 刷新函数
				JSONArray jsonArray = entry.getValue();
				// The first entry of each name supplies the settings shared by the whole function:
				// the function name, the timer interval, the base source and the default call
				// parameters.
				JSONObject firstObj = jsonArray.getJSONObject(0);
				String name = firstObj.has("name") ? firstObj.getString("name") : "";
				// interval may be stored as a number or as a string. String.valueOf normalizes it
				// before parsing, and an absent interval becomes -1, which means no timer.
				int interval = Integer.parseInt(firstObj.has("interval") ? String.valueOf(firstObj.get("interval")) : "-1");
				
				// 刷新数据
				JSONObject data = new JSONObject();
				// 报表及其参数
				putRefreshParams(ir, params, data);
				data.put("action", 41); 
				data.put("name", name);
				JSONObject firstSourceObj = firstObj.has("source") ? firstObj.getJSONObject("source") : new JSONObject();
				String sourceType = firstSourceObj.has("type") ? firstSourceObj.getString("type") : null;
				// Only a source of type "sql" adds a top-level SQL key to the request data. Other
				// source types travel only inside the per-cell details.
				if ("sql".equals(sourceType)) {
					data.put("SQL", firstSourceObj.getString("sql"));
				}
				JSONObject detail = new JSONObject();
				// Each entry is stored under its cellID in the details object, so two entries with
				// the same cellID leave only the later one.
				for (int i=0;i<jsonArray.length();i++) {
					JSONObject detailObj = jsonArray.getJSONObject(i);
					String cellID = detailObj.has("cellID") ? detailObj.getString("cellID") : "";
					int row = Integer.parseInt(detailObj.has("row") ? String.valueOf(detailObj.get("row")) : "-1");
					int col = Integer.parseInt(detailObj.has("col") ? String.valueOf(detailObj.get("col")) : "-1");
					
					JSONObject sourceObj = detailObj.has("source") ?
							detailObj.getJSONObject("source") : new JSONObject();
					sourceObj.put("row", row);
					sourceObj.put("col", col);
					// 将第一个source对象和目前循环得到的source对象合并成一个新的JSON对象
					JSONObject _sourceObj = new JSONObject(firstSourceObj.toString());
					String names[]=JSONObject.getNames(sourceObj);
					for(int j=0;names!=null&&j<names.length;j++) {
						_sourceObj.put(names[j],sourceObj.get(names[j]));
					}
					// 计算其中的扩展参数，以#开头的参数
					JSONObject sourceParamObj = _sourceObj.has("params") ? _sourceObj.getJSONObject("params") : new JSONObject();
					String pns[]=JSONObject.getNames(sourceParamObj);
					for(int j=0;pns!=null&&j<pns.length;j++) {
						String pn = pns[j];
						String pv = sourceParamObj.getString(pn);
						// A value starting with '#' names a template cell. It is resolved to the
						// extended cell name at this entry's own cellID position and then prefixed
						// with '#' and the report name, so each refresh cell refers to its own
						// extended copy.
						if (pv.startsWith("#")) {
							pv = pv.substring(1);
							// cellID转成row:int, col:int
							CellPosition cp = ExcelNotation.toCellPosition(cellID);
							pv = HtmlReport5.getExtendCellName(pv,ir,ctx,cp.getRow(),cp.getCol());
							pv = "#"+reportName+"_"+pv;
						}
						sourceParamObj.put(pn, pv);
					}
					_sourceObj.put("params", sourceParamObj);
							
					detail.put(cellID, _sourceObj);
				}
				// The details object is Base64-encoded before it is put into data, which is
				// written into the script as a JSON literal.
				data.put("details", Base64Util.Base64Encode(detail.toString()));
				// 参数，默认的params对象是第一个分区特效对象设置的
				JSONObject firstParamsObj = firstObj.has("params") ? firstObj.getJSONObject("params") : new JSONObject();
				// 函数体
				sb.append("function " + name + "_refresh(params){refresh_effect_load_data("+data+", params);}\n");
				// Calls the generated function once as soon as the script runs, with the first
				// entry's params object, or {} when that entry has none.
				sb.append(name + "_refresh(" + firstParamsObj + ");\n");
				// A positive interval adds a repeating timer with the same params, and
				// window.setInterval takes it in milliseconds. For example, interval 5000 reloads
				// every five seconds.
				if (interval > 0) {
					sb.append("window.setInterval(function(){" + name + "_refresh(" + firstParamsObj + ")}" + ", " + interval + ");\n");
				}
			} catch (Exception e) {
				// A failure for one refresh name is printed and skipped, so the other names still
				// get their functions within the same script block.
				e.printStackTrace();
				continue;
			}
		}
		sb.append("</script>\n");
		// The row is added only when at least one refresh was registered. Otherwise the script,
		// which would hold just the opening and closing tags, is discarded.
		if (refreshEffects.size() > 0) {
			// 添加到最后一行的尾部一个隐藏单元格
			ir.addRow();
			INormalCell cell = ir.getCell(ir.getRowCount(), ir.getColCount());
			cell.setRowHidden(true);
			cell.setCellType((byte) -58);
			cell.setValue(sb.toString());
		}
	}
	
	/**
	 * Copies every entry of params into data as a string, and non-string values such as the
	 * request object are stored as their toString text. Every parameter of the cached report
	 * context is then copied too. Context values are put later, so they overwrite request entries
	 * with the same name.
	 */
	private void putRefreshParams(IReport ir, Map<String, Object> params, JSONObject data) throws JSONException {
		// 表单中配置的参数
		Set paramsSet = params.entrySet();
		Iterator paramsSetIt = paramsSet.iterator();
		while (paramsSetIt.hasNext()) {
			Map.Entry paramEntry = (Map.Entry) paramsSetIt.next();
			String paramKey = (String) paramEntry.getKey();
			String paramValue = String.valueOf(paramEntry.getValue());
			data.put(paramKey, paramValue);
		}
		// 报表缓存上下文中的参数
		String cacheId = String.valueOf(params.get("cacheId"));
		// reportName arrives Base64-encoded here and is decoded before the cache lookup. params
		// must also carry the cacheId under which that report is cached.
		String reportName = Base64Util.Base64Decode(String.valueOf(params.get("reportName")));
		CacheManager cm = CacheManager.getInstance();
		ReportCache cache = cm.getReportCache(reportName, cacheId);
		Context ctx = cache.getContext();
		Map<Object, Object> ctxObjectMap = ctx.getAllParamMap();
		Set<Map.Entry<Object, Object>> ctxParamsSet = ctxObjectMap.entrySet();
		Iterator<Map.Entry<Object, Object>> ctxParamsSetIt = ctxParamsSet.iterator();
		while (ctxParamsSetIt.hasNext()) {
			Map.Entry<Object, Object> ctxParamEntry = ctxParamsSetIt.next();
			String paramName = String.valueOf(ctxParamEntry.getKey());
			String paramValue = String.valueOf(ctxParamEntry.getValue());
			data.put(paramName, paramValue);
		}
	}

	/**
	 * 处理单元格上定义的特效
	 * @param normalCell
	 * @param row
	 * @param col
	 * @param ir 
	 * @param ctx 
	 * @param params 
	 */
	private void processCellEffect(INormalCell normalCell, int row, short col, IReport ir, Context ctx, Map<String, Object> params) {
		// Dispatches on effectType to one builder method. Types without a branch here, such as
		// parameter or autoSize, leave the cell unchanged. A JSONException from a builder is
		// printed, and the cell keeps whatever the builder had already changed.
		IByteMap customMap = normalCell.getCustomPropertiesMap();
		String jsonStr = (String) customMap.get((byte) 123);
		JSONObject effectObj = parseEffectObject(jsonStr);
		if (effectObj == null) {
			return;
		}
		try {
			String effectType = effectObj.has("effectType") ? effectObj.getString("effectType") : null;
			if (effectType != null) {
				if ("singleButton".equals(effectType)) {
					buildSingleButton(normalCell, effectObj, ir, ctx, row, col);
				} else if ("setButton".equals(effectType)) {
					buildSetButton(normalCell, effectObj, ir, ctx, row, col);
				} else if ("submitButton".equals(effectType)) {
					buildSubmitButton(normalCell, effectObj, ir, ctx, row, col);
				} else if ("helpButton".equals(effectType)) {
					buildHelpButton(normalCell, effectObj, ir, ctx, row, col);
				} else if ("fileSelector".equals(effectType)) {
					buildFileSelector(normalCell, effectObj);
				} else if ("resourceSelector".equals(effectType)) {
					buildResourceSelector(normalCell, effectObj);
				} else if ("orgSelector".equals(effectType)) {
					buildOrgSelector(normalCell, effectObj);
				} else if ("roleSelector".equals(effectType)) {
					buildRoleSelector(normalCell, effectObj);
				} else if ("fontSelector".equals(effectType)) {
					buildFontSelector(normalCell, effectObj);
				} else if ("fontSizeSelector".equals(effectType)) {
					buildFontSizeSelector(normalCell, effectObj);
				} else if ("colorSelector".equals(effectType)) {
					buildColorSelector(normalCell, effectObj);
				} else if ("refresh".equals(effectType)) {
					// refresh only records the effect here. The script that performs it is
					// produced later by appendRefreshScript, after all cells have been visited.
					registerRefresh(normalCell, getEffectDefail(effectObj), ir, ctx, row, col);
				} else if ("link".equals(effectType)) {
					// The anchor id is built from the cell's row and column, for example cell_4_2,
					// so it is distinct for each cell within one report.
					buildLinkHtml(normalCell, getEffectDefail(effectObj), "cell_" + row + "_" + col);
				} else if ("list".equals(effectType)) {
					buildListGrid(normalCell, getEffectDefail(effectObj), ir);
				} else if ("upload".equals(effectType)) {
					buildUploadButton(normalCell, effectObj);
				} else if ("stepper".equals(effectType)) {
					buildStepper(normalCell, getEffectDefail(effectObj));
				} else if ("insertRowButton".equals(effectType)) {
					buildInsertRowButton(normalCell, effectObj, ir, ctx, row, col, params);
				} else if ("appendRowButton".equals(effectType) || "addRowButton".equals(effectType)) {
					buildAppendRowButton(normalCell, effectObj, ir, ctx, row, col, params);
				} else if ("delRowButton".equals(effectType)) {
					buildDelRowButton(normalCell, effectObj, ir, ctx, row, col);
				} else if ("editRowButton".equals(effectType)) {
					buildEditRowButton(normalCell, effectObj, ir, ctx, row, col);
				} else if ("selectRowButton".equals(effectType)) {
					buildSelectRowButton(normalCell, effectObj);
				} else if ("delBatchButton".equals(effectType)) {
					// 批量删除按钮
					buildDelBatchButton(normalCell, effectObj, ir, ctx, row, col);
				} else if ("selectAllButton".equals(effectType)) {
					// 全选按钮
					buildSelectAllButton(normalCell, effectObj, ir, ctx, row, col);
				} else if ("unselectAllButton".equals(effectType)) {
					// 取消全选按钮
					buildUnselectAllButton(normalCell, effectObj, ir, ctx, row, col);
				} else if ("selectReverseButton".equals(effectType)) {
					// 反选按钮
					buildSelectReverseButton(normalCell, effectObj, ir, ctx, row, col);
				} else if ("subReport".equals(effectType)) {
					// 子报表
					buildSubReport(normalCell, effectObj, ir, ctx, row, col, params);
				} else if ("tabs".equals(effectType)) {
					// TAB页特效
					buildTabs(normalCell, getEffectDefail(effectObj), ir, ctx, row, col, params);
				} else if ("smallChart".equals(effectType)) {
					// 图表特效
					applySmallChartData(normalCell, effectObj, ir, ctx, row, col, params);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 图表特效数据
	 * @param normalCell
	 * @param effectObj
	 * @param ir 
	 * @param ctx 
	 * @param row
	 * @param col
	 * @param param
	 * @throws JSONException 
	 */
	private void applySmallChartData(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, short col, Map<String, Object> param) throws JSONException {
		// A data value starting with '#' names a template cell. It becomes '#', the report name,
		// '_' and the extended cell name at this row and column.
		JSONObject effectDetail = getEffectDefail(effectObj);
		String data = effectDetail.has("data") ? effectDetail.getString("data") : "";
		String name = (String) param.get("name");
		if (data.startsWith("#")) {
			data = data.substring(1);
			data = HtmlReport5.getExtendCellName(data, ir, ctx, row, col);
			data = "#" + name + "_" + data;
		}
		// Empty data leaves the cell's existing value in place rather than clearing it.
		if (!"".equals(data)) {
			normalCell.setValue(data);
		}
	}
	
	/**
	 * 将基准单元格的样式复制到当前单元格
	 */
	private void copyReferenceStyle(INormalCell normalCell, String reference) throws JSONException {
		// Only the top-left cell of the named template supplies the style. A missing template, an
		// empty matrix or an empty first row leaves the cell unchanged.
		ReferenceEffectHelper helper = referenceHelpers.get(reference);
		if (helper == null) {
			return;
		}
		INormalCell[][] cells = helper.getCells();
		if (cells.length <= 0) {
			return;
		}
		INormalCell[] rowCells = cells[0];
		if (rowCells.length <= 0) {
			return;
		}
		INormalCell cell = rowCells[0];
		normalCell.setBackColor(cell.getBackColor());
		normalCell.setBBColor(cell.getBBColor());
		normalCell.setBBStyle(cell.getBBStyle());
		normalCell.setBBWidth(cell.getBBWidth());
		normalCell.setBold(cell.isBold());
		normalCell.setCellStyleName(cell.getCellStyleName());
		normalCell.setFontName(cell.getFontName());
		normalCell.setFontSize(cell.getFontSize());
		normalCell.setForeColor(cell.getForeColor());
		normalCell.setFormat(cell.getFormat());
		normalCell.setHAlign(cell.getHAlign());
		normalCell.setIndent(cell.getIndent());
		normalCell.setItalic(cell.isItalic());
		normalCell.setLBColor(cell.getLBColor());
		normalCell.setLBStyle(cell.getLBStyle());
		normalCell.setLBWidth(cell.getLBWidth());
		normalCell.setRBColor(cell.getRBColor());
		normalCell.setRBStyle(cell.getRBStyle());
		normalCell.setRBWidth(cell.getRBWidth());
		normalCell.setTBColor(cell.getTBColor());
		normalCell.setTBStyle(cell.getTBStyle());
		normalCell.setTBWidth(cell.getTBWidth());
		normalCell.setTextWrap(cell.getTextWrap());
		normalCell.setUnderline(cell.isUnderline());
		normalCell.setUnderLineStyle(cell.getUnderLineStyle());
		normalCell.setVAlign(cell.getVAlign());
		// 单一按钮特殊处理
		String jsonStr = (String) normalCell.getCustomPropertiesMap().get((byte) 123);
		JSONObject effectObj = parseEffectObject(jsonStr);
		if (effectObj == null) {
			return;
		}
		String effectType = effectObj.has("effectType") ? effectObj.getString("effectType") : null;
		JSONObject effectDetail = getEffectDefail(effectObj);
		String jsonStr1 = (String) cell.getCustomPropertiesMap().get((byte) 123);
		JSONObject effectObj1 = parseEffectObject(jsonStr1);
		if (effectObj1 == null) {
			return;
		}
		String effectType1 = effectObj1.has("effectType") ? effectObj1.getString("effectType") : null;
		JSONObject effectDetail1 = getEffectDefail(effectObj1);
		// When the effect types differ, the cell's own effect detail is left exactly as it was.
		if (!effectType.equals(effectType1)) {
			return;
		}
		if ("singleButton".equals(effectType)) {
			// 宽度
			String width1 = effectDetail1.has("width") ? effectDetail1.getString("width") : null;
			if (width1 != null) {
				effectDetail.put("width", width1);
			}
			// 高度
			String height1 = effectDetail1.has("height") ? effectDetail1.getString("height") : null;
			if (height1 != null) {
				effectDetail.put("height", height1);
			}
			// 样式类 
			String class1 = effectDetail1.has("class") ? effectDetail1.getString("class") : null;
			if (class1 != null) {
				effectDetail.put("class", class1);
			}
			// The detail is stored back under effectDetail and the whole object is re-serialized
			// into key 123, so later readers of that key see the inherited width, height and
			// class.
			effectObj.put("effectDetail", effectDetail);
		}
		normalCell.getCustomPropertiesMap().put((byte) 123, effectObj.toString());
	}
	
	/**
	 * 子报表特效处理
	 * @param normalCell
	 * @param effectObj
	 * @param ir
	 * @param ctx
	 * @param params
	 */
	private void buildSubReport(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col, Map<String, Object> params) {
		// Replaces the cell value with a hidden input. The input carries the sub-report resource
		// id, the name, the Base64 params, the overflow and auto-calc settings, and the pixel size
		// of the cell's merged area.
		JSONObject effectDefail = getEffectDefail(effectObj);
		try {
			// 字符类型
			normalCell.setCellType((byte) -58);
			// 子报表路径，id路径
			String resID = effectDefail.has("id") ? effectDefail.getString("id") : "-1";
			// 报表层次路径
			String resPath = effectDefail.has("path") ? effectDefail.getString("path") : "";
			// 溢出
			String overFlow = effectDefail.has("overflow") ? effectDefail.getString("overflow") : "scroll";
			String parentAutoCalc = effectDefail.has("parentAutoCalc") ? effectDefail.getString("parentAutoCalc") : "true";
			String name = effectDefail.has("name") ? effectDefail.getString("name") : "";
			// 表达式计算
			if (name.startsWith("=")) {
				// Values starting with '=' in the name or in the params are evaluated by
				// HtmlReport5.getCalcExpValue at this cell's row and column. Other values are used
				// as literal text.
				name = HtmlReport5.getCalcExpValue(name.substring(1), ir, ctx, row, col);
			}
			// 参数处理：支持表达式和参数
			JSONObject subReportParamObj = effectDefail.has("params") ? effectDefail.getJSONObject("params") : new JSONObject();
			String subReportParamNameArr[] = JSONObject.getNames(subReportParamObj);
			for(int i=0;subReportParamNameArr!=null&&i<subReportParamNameArr.length;i++) {
				String subReportParamName = subReportParamNameArr[i];
				String subReportParamValue = subReportParamObj.getString(subReportParamName);
				if (subReportParamValue.startsWith("=")) {
					subReportParamValue = HtmlReport5.getCalcExpValue(subReportParamValue.substring(1), ir, ctx, row, col);
				}
				subReportParamObj.put(subReportParamName, subReportParamValue);
			}
			
			// 设置HTML事件
			StringBuilder sb = new StringBuilder();
			
			// The size sums row heights and column widths over the merged area, or over this
			// single cell when it is not merged. For example, a merge over rows 3 to 4 with
			// heights 25 and 30 gives an areaHeight of 55.
			Area meargeArea = normalCell.getMergedArea();
			int beiginRow = meargeArea == null ? row : meargeArea.getBeginRow(); 
			int endRow = meargeArea == null ? row : meargeArea.getEndRow();
			short beginCol = meargeArea == null ? (short) col : meargeArea.getBeginCol();
			short endCol = meargeArea == null ? (short) col : meargeArea.getEndCol();
			
			int areaHeight = 0;
			int areaWidth = 0;
			ReportParser parse = new ReportParser(ir);
			for (int i=beiginRow;i <= endRow;i++) {
				areaHeight += parse.getRowHeight(i);
			}
			for (short j=beginCol;j <= endCol;j++) {
				areaWidth += parse.getColWidth(j);
			}
			// The id joins the current millisecond time with a random number below 10000. Two
			// cells get the same id only if they are built in the same millisecond and draw the
			// same number.
			String id = "sub_report_info_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
			// The params object is Base64-encoded, so the quotes inside its JSON cannot end the
			// single-quoted attribute.
			sb.append("<input type='hidden' name='" + escapeHtml(name) + "' id='" + id + "' resID='" + resID + "' reportName='" + escapeHtml(name) + "' params='" + Base64Util.Base64Encode(subReportParamObj.toString()) + "' parentAutoCalc='" + parentAutoCalc + "' overFlow='" + overFlow + "' areaHeight='" + areaHeight + "' areaWidth='" + areaWidth + "' />\n");
			normalCell.setValue(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the static parameters and macros from params to the given context through ContextHelper
	 * and returns the same context object.
	 */
	public Context getReportContext(Context context, ParamMetaData staticParamMetaData, MacroMetaData staticMacroMetaData, Map<String, Object> params) {
		ContextHelper.putStaticParams(context, staticParamMetaData, params);
		ContextHelper.putStaticMacros(context, staticMacroMetaData, params);
		return context;
	}
	
	/**
	 * 按资源ID加载报表定义，资源缓存中取不到路径时查询资源表
	 * @param resID
	 * @param resPath
	 * @return
	 */
	private IReport loadResourceReport(String resID, String resPath) {
		// Resolves a resource id to a server path, first through the resource cache. resPath is
		// kept only when the cache lookup throws before assigning a path.
		String _resServerPath = resPath;
		try {
			ResourceCacheOperator operator = new ResourceCacheOperator();
			ResourceInfo resInfo = operator.getResource(resID);
			_resServerPath = resInfo.getResServerPath();
		} catch (Exception e) {
		}
		// When the cache yields null, an empty string or the text "null", the path is read from
		// the res_server_path column of t_res. The connection is closed in the finally block.
		if (_resServerPath==null||"".equals(_resServerPath)||"null".equals(_resServerPath)) {
			DBAccess dba = new DBAccess();
			try {
				String sql = "select res_server_path from t_res where res_id=?";
				List<Object> list = new ArrayList<Object>();
				list.add(resID);
				ResultSet rs = dba.executeQuery(sql, list);
				if(rs.next()) {
					_resServerPath = rs.getString("res_server_path");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if(dba != null) {
					dba.close();
				}
			}
		}
		IReport report = null;
		try {
			// The definition is loaded from the resolved path. Any failure in loading yields null
			// instead of an exception.
			report = (IReport) ShowReportUtils.getReportDefineWithPath(_resServerPath, 18);
		} catch (Exception e) {
		}
		return report;
	}
	
	/**
	 * 添加文字对齐方式
	 * @param dispvalue
	 * @param sb
	 * @param effectDetail
	 * @return
	 */
	public String setTextAlign(String dispvalue,StringBuilder sb,JSONObject effectDetail) {
		// Places the display value before the markup when textalign is "left", and after it
		// otherwise, with "right" as the default. For example, value "42" and markup "<input/>"
		// give "42<input/>" for left. sb itself is not modified.
		String html=sb.toString();
		try {
			String align = effectDetail.has("textalign") ? effectDetail.getString("textalign") : "right";
			if(align.equals("left")){
				html=dispvalue+html;
			}else{
				html=html+dispvalue;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return html;
	}
	
	/**
	 * Prefers the display value over the raw value and returns "" rather than "null" when both are
	 * null. For example, a null display value with a raw value of 12 gives "12".
	 */
	public String getDisplayValue(INormalCell normalCell) {
		Object value = normalCell.getDispValue() != null ? normalCell.getDispValue() : normalCell.getValue();
		String dispvalue = String.valueOf(value);
		dispvalue = (value==null)?"":dispvalue;
		return dispvalue;
	}
	
	private void buildFileSelector(INormalCell normalCell, JSONObject effectObj) {
		// Builds a read-only text box with the current value plus a button that shares the id
		// prefix. Each setting missing from the detail keeps its default, because the lookup
		// throws and the empty catch skips the assignment.
		normalCell.setCellType((byte) -58);
		JSONObject effectDetail = getEffectDefail(effectObj);
		String id = "file_selector_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		String dispvalue=getDisplayValue(normalCell);
		boolean showPath = true;
		try {
			showPath = effectDetail.getBoolean("showPath");
		} catch (Exception e) {
		}
		//按钮显示值
		String label = "浏览";
		try {
			label = effectDetail.getString("label");
		} catch (Exception e) {
		}
		String filter = "";
		try {
			filter = effectDetail.getString("filter");
		} catch (Exception e) {
		}
		String root = "app_root";
		try {
			root = effectDetail.getString("root");
		} catch(Exception e) {}
		// The default root "app_root" becomes the application's physical path and "os_root"
		// becomes empty. Any other root value is passed through as a literal path.
		if ("app_root".equals(root)) {
			root = PathUtils.getAppPhyPath();
		} else if ("os_root".equals(root)) {
			root = "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<input type='text' id='" + id + "_text' value='" + escapeHtml(dispvalue) + "' readonly='readonly' appRootPath='" + appRootPath + "' root='" + root + "' filter='" + filter + "' showPath='" + showPath + "'/>");
		sb.append("<input type='button' id='" + id + "_button' value='" + label + "' class='gezBasicButton' />");
		
		normalCell.setValue(sb.toString());
	}
	
	private void buildResourceSelector(INormalCell normalCell, JSONObject effectObj) {
		// Same text-box-and-button pair as the file selector. Here root defaults to "-1" and
		// callback to empty, and customResFilter is Base64-encoded into its attribute.
		normalCell.setCellType((byte) -58);
		JSONObject effectDetail = getEffectDefail(effectObj);
		String dispvalue=getDisplayValue(normalCell);
		String id = "resource_selector_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		boolean showPath = true;
		try {
			showPath = effectDetail.getBoolean("showPath");
		} catch (Exception e) {
		}
		String label = "选择";
		try {
			label = effectDetail.getString("label");
		} catch (Exception e) {
		}
		String filter = "";
		try {
			filter = effectDetail.getString("filter");
		} catch (Exception e) {
		}
		String callback = "";
		try {
			callback = effectDetail.getString("callback");
		} catch (Exception e) {
		}
		String root = "-1";
		try {
			root = effectDetail.getString("root");
		} catch (Exception e) {
		}
		// multiSelect is passed on as text, so any string the detail holds reaches the attribute
		// unchanged.
		String multiSelect = "false";
		try {
			multiSelect = effectDetail.getString("multiSelect");
		} catch (Exception e) {
		}
		//自定义资源加入过滤
		String customResFilter = "";
		try {
			customResFilter = effectDetail.getString("customResFilter");
		} catch(Exception e) {
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("<input type='text' id='" + id + "_text' value='" + escapeHtml(dispvalue) + "' callback='" + callback + "' filter='" + filter + "' root='" + root + "' readonly='readonly' showPath='" + showPath + "' multiSelect='" + multiSelect + "' " + "customResFilter='" + Base64Util.Base64Encode(customResFilter) + "'/>");
		sb.append("<input type='button' id='" + id + "_button' value='" + label + "' class='gezBasicButton' />");
		normalCell.setValue(sb.toString());
	}
	
	private void buildOrgSelector(INormalCell normalCell, JSONObject effectObj) {
		// Same pair as the other selectors, but with a fixed label. Apart from fetching the
		// detail, nothing is read from the effect definition.
		normalCell.setCellType((byte) -58);
		JSONObject effectDetail = getEffectDefail(effectObj);
		String dispvalue=getDisplayValue(normalCell);
		String id = "org_selector_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		
		StringBuilder sb = new StringBuilder();
		sb.append("<input type='text' id='" + id + "_text' value='" + escapeHtml(dispvalue) + "' readonly='readonly' />");
		sb.append("<input type='button' id='" + id + "_button' value='选择' class='gezBasicButton' />");
		normalCell.setValue(sb.toString());
	}
	
	private void buildRoleSelector(INormalCell normalCell, JSONObject effectObj) {
		normalCell.setCellType((byte) -58);
		JSONObject effectDetail = getEffectDefail(effectObj);
		String dispvalue=getDisplayValue(normalCell);
		String id = "role_selector_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		
		StringBuilder sb = new StringBuilder();
		sb.append("<input type='text' id='" + id + "_text' value='" + escapeHtml(dispvalue) + "' readonly='readonly' />");
		sb.append("<input type='button' id='" + id + "_button' value='选择' class='gezBasicButton' />");
		normalCell.setValue(sb.toString());
	}
	
	private void buildFontSelector(INormalCell normalCell, JSONObject effectObj) {
		// Emits only a read-only text box carrying appRootPath. The cell's value is replaced, and
		// the current value is not shown in the box.
		normalCell.setCellType((byte) -58);
		String id = "font_selector_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		
		StringBuilder sb = new StringBuilder();
		sb.append("<input type='text' id='" + id + "_text' appRootPath='" + appRootPath + "' readonly='readonly' />");
		normalCell.setValue(sb.toString());
	}
	
	/**
	 * Prints the names of the font families available in the local graphics environment, one per
	 * line. It takes no part in report processing.
	 */
	public static void main(String[] args) {
		GraphicsEnvironment e=GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[]fontNameArr=e.getAvailableFontFamilyNames();
        for(int i=0;i<fontNameArr.length;i++){
                System.out.println(fontNameArr[i]);
        }
	}
	
	private void buildFontSizeSelector(INormalCell normalCell, JSONObject effectObj) {
		// Same single read-only box as the font selector, with its own id prefix.
		normalCell.setCellType((byte) -58);
		String id = "font_size_selector_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		
		StringBuilder sb = new StringBuilder();
		sb.append("<input type='text' id='" + id + "_text' appRootPath='" + appRootPath + "' readonly='readonly' />");
		normalCell.setValue(sb.toString());
	}
	
	private void buildColorSelector(INormalCell normalCell, JSONObject effectObj) {
		// A read-only box with no value and no appRootPath attribute, unlike the font selectors.
		normalCell.setCellType((byte) -58);
		String id = "color_selector_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		
		StringBuilder sb = new StringBuilder();
		sb.append("<input type='text' id='" + id + "_text' readonly='readonly' />");
		normalCell.setValue(sb.toString());
	}
	
	private void buildUploadButton(INormalCell normalCell, JSONObject effectObj) throws JSONException {
		// Renders the current value plus an upload button. Upload settings come from the detail
		// with defaults such as the filter "*.*", a limitSize of 10 and callback empty.
		normalCell.setCellType((byte) -58);
		JSONObject effectDetail = getEffectDefail(effectObj);
		String dispvalue=getDisplayValue(normalCell);
		String id = "resource_selector_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		
		String filter = "*.*";
		try {
			filter = effectDetail.getString("filter");
		} catch (Exception e) {
		}
		String path = "/mis2/upload/temp";
		try {
			path = effectDetail.getString("path");
		} catch (Exception e) {
		}
		// A path without a leading slash gets one, so "files/in" becomes "/files/in". The default
		// path "/mis2/upload/temp" already starts with one.
		if(!path.startsWith("/"))
			path="/"+path;
		String label = "上传";
		try {
			label = effectDetail.getString("label");
		} catch (Exception e) {
		}
		// limitSize is read with getInt, so a value that cannot be converted to an int keeps the
		// default of 10.
		int limitSize = 10;
		try {
			limitSize = effectDetail.getInt("limitSize");
		} catch (Exception e) {
		}
		String callback = "";
		try {
			callback = effectDetail.getString("callback");
		} catch (Exception e) {
		}
		
		boolean showPath = true;
		try {
			showPath = effectDetail.getBoolean("showPath");
		} catch(Exception e) {
		}
		
		String isUseCommonWrite = "false";
		try {
			isUseCommonWrite = effectDetail.getString("isUseCommonWrite");
		} catch(Exception e) {
		}
		
		String isTempFile = "false";
		try {
			isTempFile = effectDetail.getString("isTempFile");
		} catch(Exception e) {
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("<input type='text' id='" + id + "_text' value='" + escapeHtml(dispvalue) + "' filter='" + filter + "' limitSize='" + limitSize + "' path='" + path + "' readonly='readonly' appRootPath='" + appRootPath + "' callback='" + callback + "' showPath='" + showPath + "' isUseCommonWrite='" + isUseCommonWrite + "' isTempFile='" + isTempFile + "'/>");
		sb.append("<input type='button' id='" + id + "_button' value='" + label + "' class='gezBasicButton' />");
		normalCell.setValue(sb.toString());
		
	}
	
	private void buildStepper(INormalCell normalCell, JSONObject effectObj) throws JSONException {
		// This builder receives the effect detail directly, since processCellEffect passes the
		// result of getEffectDefail. It renders a number input: max and min default to the text
		// "null" when absent, and step defaults to "1".
		normalCell.setCellType((byte) -58);
		String dispvalue=this.getDisplayValue(normalCell);
		String id = "stepper_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		String name = effectObj.has("name") ? effectObj.getString("name") : "";
		String max = effectObj.has("max") ? effectObj.getString("max") : "null";
		String min = effectObj.has("min") ? effectObj.getString("min") : "null";
		String step = effectObj.has("step") ? effectObj.getString("step") : "1";
		StringBuilder sb = new StringBuilder();
		sb.append("<input type='number' id='" + id + "_text' max='" + max + "' min='" + min + "' step='" + step + "' value='" + escapeHtml(dispvalue) + "'/>");
		normalCell.setValue(sb.toString());
	}
	
	/**
	 * Normalizes the detail in place: id, value, type, class, onclick and image src. It then
	 * writes every detail key as an attribute of an input element, or of a span wrapping an icon
	 * when the type is iconFont. Callers that set onclick before this call rely on actType staying
	 * custom or absent.
	 */
	private StringBuilder buildButtonHtml(INormalCell normalCell, JSONObject effectDetail, IReport ir, Context ctx, int row, int col) throws JSONException {
		// id
		String id = "button_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		// An id already in the detail is kept, and one is generated only when absent.
		// buildSingleButton reads this id back afterwards for its show and hide functions.
		if (!effectDetail.has("id")) {
			effectDetail.put("id", id);
		}
		// 值
		String dispValue = effectDetail.has("value") ? effectDetail.getString("value") : getDisplayValue(normalCell);
		// 表达式计算
		if (dispValue.startsWith("=")) {
			dispValue = HtmlReport5.getCalcExpValue(dispValue.substring(1), ir, ctx, row, col);
		}
		// The value is stored already escaped, because appendAttributes copies detail values into
		// attributes exactly as given.
		effectDetail.put("value", escapeHtml(dispValue));
		// 类型
		if (!effectDetail.has("type")) {
			effectDetail.put("type", "button");
		}
		// 类名
		if (!effectDetail.has("class") && "button".equals(effectDetail.get("type"))) {
			effectDetail.put("class", "gezBasicButton");
		}
		
		
		// 动作类型
		String onclick = effectDetail.has("onclick") ? effectDetail.getString("onclick") : "";
		
		String actType = effectDetail.has("actType") ? effectDetail.getString("actType") : "custom";
		// For custom actions, an '=' onclick is evaluated as an expression and stored escaped. For
		// any other actType the onclick key is removed, so no onclick attribute is written.
		if ("".equals(actType) || "custom".equals(actType)) {
			if (onclick.startsWith("=")) {
				onclick = HtmlReport5.getCalcExpValue(onclick.substring(1), ir, ctx, row, col);
				effectDetail.put("onclick", escapeHtml(onclick));
			}
		} else {
			if (effectDetail.has("onclick")) {
				effectDetail.remove("onclick");
			}
		}
		
		// type defaults to "button" a few steps earlier, so get("type") always finds a value at
		// this point.
		if ("image".equals(effectDetail.get("type"))) {
			String src = effectDetail.has("src") ? effectDetail.getString("src") : "";
			// Image paths are made relative to the application root, so src "img/a.png" with root
			// "/app" becomes "/app/img/a.png".
			src = appRootPath + "/" + src;
			effectDetail.put("src", src);
		}
		StringBuilder sb = new StringBuilder();
		// iconFont buttons render the HTML returned by IconFactory for iconName inside a clickable
		// span. All other types become a self-closing input.
		if ("iconFont".equals(effectDetail.get("type"))) {
			// 处理图标特效按钮
			String iconName = effectDetail.has("iconName") ? effectDetail.getString("iconName") : "";
			String iconHtml = IconFactory.getIcon(iconName);
			sb.append("<span type=\"iconFont\" style=\"cursor:pointer;\" ");
			appendAttributes(normalCell, sb, effectDetail);
			sb.append(">");
			sb.append(iconHtml);
			sb.append("</span>");
		} else {
			sb.append("<input ");
			appendAttributes(normalCell, sb, effectDetail);
			sb.append("/>");
		}
		return sb;
	}
	
	private void buildSingleButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col) throws JSONException {
		// The name becomes the prefix of two generated script functions, name_hidden and
		// name_show, so it must be usable as a JavaScript identifier start. An empty name produces
		// functions named _hidden and _show.
		normalCell.setCellType((byte) -58);
		JSONObject effectDetail = getEffectDefail(effectObj);
		// 名称
		String name = effectDetail.has("name") ? effectDetail.getString("name") : "";
		
		// 动作类型
		if (!effectDetail.has("actType")) {
			effectDetail.put("actType", "custom");
		}
		// 链接类型如果不存在target属性则默认指定为为新窗口打开
		if ("link".equals(effectDetail.getString("actType"))) {
			if (!effectDetail.has("target")) {
				effectDetail.put("target", "_blank");
			}
		}
		StringBuilder sb = buildButtonHtml(normalCell, effectDetail, ir, ctx, row, col);
		// 显示函数
		sb.append("<script type=\"text/javascript\" >\n");
		
		// These functions are bound to the id that buildButtonHtml kept or generated, so they
		// address this specific button.
		sb.append("function " + name + "_hidden(){singlebutton_effect_hide('" + effectDetail.getString("id") + "');}\n");
		sb.append("function " + name + "_show(){singlebutton_effect_show('" + effectDetail.getString("id") + "');}");
		sb.append("</script>");
		normalCell.setValue(sb.toString());
	}
	
	private void buildSetButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col) throws JSONException {
		// Renders a text box with the value, plus a button that carries the url, the Base64 params
		// and the dialog settings. The dialog title may be an '=' expression evaluated at this
		// cell.
		normalCell.setCellType((byte) -58);
		JSONObject effectDetail = getEffectDefail(effectObj);
		String id = "set_button_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		String dispValue = effectDetail.has("value") ? effectDetail.getString("value") : getDisplayValue(normalCell);
		// 表达式计算
		if (dispValue.startsWith("=")) {
			dispValue = HtmlReport5.getCalcExpValue(dispValue.substring(1), ir, ctx, row, col);
		}
		String url = "";
		if (effectDetail.has("url")) {
			url = effectDetail.getString("url");
			if ("".equals(url) || null == url) {
				url = "";
			} else {
				// replaceAll takes a regex, in which the four-backslash literal matches one
				// backslash. So a\b.jsp becomes a/b.jsp.
				url = url.replaceAll("\\\\", "/");
			}
		}
		String params = effectDetail.has("params") ? effectDetail.getString("params") : "";
		String labelName = "设置";
		if (effectDetail.has("labelName") && !"".equals(effectDetail.getString("labelName")) && null != effectDetail.getString("labelName")) {
			labelName = effectDetail.getString("labelName");
		}
		
		//弹出框
		String dialogTitle = effectDetail.has("title") ? effectDetail.getString("title") : "内容设置";
		//表达式计算
		if (dialogTitle.startsWith("=")) {
			dialogTitle = HtmlReport5.getCalcExpValue(dialogTitle.substring(1), ir, ctx, row, col);
		}
		// The dialog size defaults to a height of 350 and a width of 500. Both are passed on as
		// text without validation.
		String dialogHeight = effectDetail.has("dialogHeight") ? effectDetail.getString("dialogHeight") : "350";
		String dialogWidth = effectDetail.has("dialogWidth") ? effectDetail.getString("dialogWidth") : "500";
		
		StringBuilder sb = new StringBuilder();
		sb.append("<input type=\"text\" id=\"" + id + "_text\" value=\"" + escapeHtml(dispValue) + "\"/>");
		sb.append("<input type=\"button\" id=\"" + id + "_button\" class=\"gezBasicButton\" value=\"" + labelName + "\" url=\"" + url + "\" params=\"" + Base64Util.Base64Encode(params) + "\" dialogTitle=\"" + escapeHtml(dialogTitle) + "\" dialogHeight=\"" + dialogHeight + "\" dialogWidth=\"" + dialogWidth + "\"/>");
		normalCell.setValue(sb.toString());
	}
	
	private void buildSubmitButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col) throws JSONException {
		// Only a single 70-pixel-wide button is emitted, with url and callback attributes. The
		// computed display value does not appear in the output.
		normalCell.setCellType((byte) -58);
		JSONObject effectDetail = getEffectDefail(effectObj);
		String id = "set_button_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		String dispValue = effectDetail.has("value") ? effectDetail.getString("value") : getDisplayValue(normalCell);
		// 表达式计算
		if (dispValue.startsWith("=")) {
			dispValue = HtmlReport5.getCalcExpValue(dispValue.substring(1), ir, ctx, row, col);
		}
		String url = "";
		if (effectDetail.has("url")) {
			url = effectDetail.getString("url");
			if ("".equals(url) || null == url) {
				url = "";
			} else {
				url = url.replaceAll("\\\\", "/");
			}
		}
		String labelName = "提交";
		if (effectDetail.has("labelName") && !"".equals(effectDetail.getString("labelName")) && null != effectDetail.getString("labelName")) {
			labelName = effectDetail.getString("labelName");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<input type=\"button\" id=\"" + id + "_button\" class=\"gezBasicButton\" value=\"" + labelName + "\" url=\"" + url + "\" callback=\"" + (effectDetail.has("callback") ? effectDetail.getString("callback") : "") + "\" style=\"width:70px;\"/>");
		normalCell.setValue(sb.toString());
	}
	
	/**
	 * 给按钮单元格追加属性
	 */
	private void appendAttributes(INormalCell normalCell, StringBuilder sb, JSONObject effectDetail) {
		// Writes each detail key as key="value" followed by a space, and skips values that
		// getString rejects. Values are inserted as given, which is why buildButtonHtml stores
		// value and any evaluated onclick already escaped.
		String [] detailAttrs = JSONObject.getNames(effectDetail);
		if (detailAttrs != null) {
			for (String attr : detailAttrs) {
				try {
					String value = effectDetail.getString(attr);
					sb.append(attr).append("=").append("\"" + value + "\"").append(" ");
				} catch (JSONException e) {
				}
			}
		}
	}
	
	private void buildHelpButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col) throws JSONException {
		// Renders an image input that opens help. type defaults to "dialog" and content to the
		// cell's display value, and content may be an '=' expression evaluated at this cell.
		normalCell.setCellType((byte) -58);
		String dispvalue = getDisplayValue(normalCell);
		
		JSONObject effectDetail = getEffectDefail(effectObj);
		StringBuilder sb = new StringBuilder();
		String type = effectDetail.has("type") && !"".equals(effectDetail.get("type")) ? effectDetail.getString("type") : "dialog";
		// An empty string counts as absent for type, content and url, so each falls back to its
		// default just as when the key is missing.
		String content = effectDetail.has("content") && !"".equals(effectDetail.get("content")) ? effectDetail.getString("content") : dispvalue;
		// 表达式计算
		if (content.startsWith("=")) {
			content = HtmlReport5.getCalcExpValue(content.substring(1), ir, ctx, row, col);
		}
		// Without a url, the built-in help page is used, with the Base64-encoded content passed as
		// its content query parameter.
		String url = effectDetail.has("url") && !"".equals(effectDetail.get("url")) ? effectDetail.getString("url") : "";
		if (url == "") {
			url = "mis2/custom/vrsr/effects/help.jsp?content=" + Base64Util.Base64Encode(content);
		}
		
		String src = appRootPath + "/mis2/gezComponents/helptips/style/images/a.png";
		
		// The tip type only switches the icon image. The helpType attribute still tells the page
		// which behaviour to use.
		if ("tip".equals(type)) {
			src = appRootPath + "/mis2/gezComponents/helptips/style/images/move_normal.png";
		}
		sb.append("<input type='image' src='" + src + "' helpType='" + type + "' tips='" + escapeHtml(content) + "' url='" + url + "'/>");
		normalCell.setValue(sb.toString());
	}
	
	/**
	 * 删除行按钮
	 * @param normalCell
	 * @param effectObj
	 * @throws JSONException 
	 */
	private void buildDelRowButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col) throws JSONException {
		// Renders a red span whose onclick finds the enclosing TD and cuts the TD's id at its last
		// underscore to get the report table's id. It then stores the clicked cell on that table
		// and calls line_report_effect_del_row with the submit flag.
		JSONObject effectDetail = getEffectDefail(effectObj);
		String name = effectDetail.has("name") ? effectDetail.getString("name") : "";
		String submit = "false";
		if (effectDetail.has("submit")) {
			submit = effectDetail.getString("submit");
			effectDetail.remove("submit");
		}
		// For example, a TD with id 'rpt_B5' gives the table id 'rpt'. submit was removed from the
		// detail above, so it is not also written as an attribute.
		String onclick = 
		"var delRowCurrCell=$(this).parent('TD');"+
		"var delRowTableId=delRowCurrCell.attr('id');"+
		"delRowTableId=delRowTableId.substring(0,delRowTableId.lastIndexOf('_'));"+//删除常规单元名以便获取 此行的报表对象table
		"var delRowTable=$('#'+ delRowTableId)[0];"+
		"delRowTable.currCell=delRowCurrCell[0];"+//保存点击对象 不采用全局变量防止高并发的错乱 ，给行插入时做参考对象
		"line_report_effect_del_row(delRowTableId,'"+submit+"');";//删除并 提交
		
		effectDetail.put("onclick", onclick);
		StringBuilder sb = new StringBuilder();
		sb.append("<span type=\"iconFont\" style=\"cursor:pointer;color:red;\" ");
		appendAttributes(normalCell, sb, effectDetail);
		sb.append(">");
		sb.append(getDisplayValue(normalCell));
		sb.append("</span>");
		normalCell.setValue(sb.toString());
	}
	/**
	 * 编辑行按钮
	 * @param normalCell
	 * @param effectObj
	 * @throws JSONException 
	 */
	private void buildEditRowButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col) throws JSONException {
		// Works like the delete-row button but calls line_report_effect_edit_row with the Base64
		// column model, the editor type, the submit flag and the editor's resource id.
		JSONObject effectDetail = getEffectDefail(effectObj);
		String name = effectDetail.has("name") ? effectDetail.getString("name") : "";
		String submit = "false";
		if (effectDetail.has("submit")) {
			submit = effectDetail.getString("submit");
			effectDetail.remove("submit");
		}
		String colModel="";
		if(effectDetail.has("colModel")){
			colModel=effectDetail.getString("colModel");
			effectDetail.remove("colModel");
		}
		// colModel is removed from the detail before encoding, so it reaches the page only as the
		// Base64 argument in the onclick and not as an attribute.
		colModel=Base64Util.Base64Encode(colModel);
		String editType=null;
		String resID=null;
		JSONObject editor=null;
		if(effectDetail.has("editor")&&!"".equals(effectDetail.getString("editor"))){
			editor=effectDetail.getJSONObject("editor");
			effectDetail.remove("editor");
		}
		// Without an editor object, editType and resID stay null and appear as the text 'null' in
		// the generated call.
		if(editor!=null){
			editType=editor.has("type")?editor.getString("type"):"";
			resID=editor.has("id")?editor.getString("id"):"";
		}
		String onclick = 
		"var editRowCurrCell=$(this).parent('TD');"+
		"var editRowTableId=editRowCurrCell.attr('id');" +
		"editRowTableId=editRowTableId.substring(0,editRowTableId.lastIndexOf('_'));"+//删除常规单元名以便获取 此行的报表对象table 
		"var editRowTable=$('#'+editRowTableId)[0];"+
		"editRowTable.currCell=editRowCurrCell[0];"+//保存点击对象 不采用全局变量防止高并发的错乱 ，给行插入时做参考对象
		"line_report_effect_edit_row(editRowTableId,'"+colModel+"','"+editType+"','"+submit+"','"+resID+"');";//编辑并提交并指定 弹出框类型  
		
		effectDetail.put("onclick", onclick);
		StringBuilder sb = new StringBuilder();
		sb.append("<span type=\"iconFont\" style=\"cursor:pointer;\" ");
		appendAttributes(normalCell, sb, effectDetail);
		sb.append(">");
		sb.append(getDisplayValue(normalCell));
		sb.append("</span>");
		normalCell.setValue(sb.toString());
	}
	
	
	/**
	 * 插入行按钮
	 * @param normalCell
	 * @param effectObj
	 * @throws JSONException 
	 */
	private void buildInsertRowButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col, Map params) throws JSONException {
		// When a defaultCell is given, it is converted to '#', the report name, '_' and its
		// extended cell name. When absent it stays empty. The onclick set here survives
		// buildButtonHtml only while actType is custom or absent.
		JSONObject effectDetail = getEffectDefail(effectObj);
		String name = (String) params.get("name");
		String defaultCell =effectDetail.has("defaultCell")?	effectDetail.getString("defaultCell"):""; 
		// For example, defaultCell "C3" in report rpt becomes "#rpt_" followed by C3's extended
		// name at this row and column.
		if (!"".equals(defaultCell) && null != defaultCell) {
			defaultCell=HtmlReport5.getExtendCellName(defaultCell, ir, ctx, row, col);
			defaultCell="#"+name+"_"+defaultCell;
		}
		String onclick = "line_report_effect_add_row(null,'insert','"+defaultCell+"');return false;";
		
		effectDetail.put("onclick", onclick);
		StringBuilder sb = buildButtonHtml(normalCell, effectDetail, ir, ctx, row, col);
		normalCell.setValue(sb.toString());
	}
	/**
	 * 追加行按钮
	 * @param normalCell
	 * @param effectObj
	 * @throws JSONException 
	 */
	private void buildAppendRowButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col, Map params) throws JSONException {
		// Identical to the insert-row button except that the mode argument passed to
		// line_report_effect_add_row is 'append'.
		JSONObject effectDetail = getEffectDefail(effectObj);
		String name = (String) params.get("name");
		String defaultCell =effectDetail.has("defaultCell")?	effectDetail.getString("defaultCell"):""; 
		if (!"".equals(defaultCell) && null != defaultCell) {
			defaultCell=HtmlReport5.getExtendCellName(defaultCell, ir, ctx, row, col);
			defaultCell="#"+name+"_"+defaultCell;
		}
		String onclick = "line_report_effect_add_row(null,'append','"+defaultCell+"');return false;";
		effectDetail.put("onclick", onclick);
		StringBuilder sb = buildButtonHtml(normalCell, effectDetail, ir, ctx, row, col);
		normalCell.setValue(sb.toString());
	}
	
	/**
	 * 选择行项目 复选框
	 * @param normalCell
	 * @param effectObj
	 * @throws JSONException 
	 */
	private void buildSelectRowButton(INormalCell normalCell, JSONObject effectObj) throws JSONException {
		// The output is only a checkbox with a generated id and the detail's name, and it replaces
		// the cell's value.
		JSONObject effectDetail = getEffectDefail(effectObj);		
		StringBuilder sb = new StringBuilder();
		String dispvalue = this.getDisplayValue(normalCell);
		effectDetail.put("value", dispvalue);
		
		String id = "selectRow_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		String name = effectDetail.has("name") ? effectDetail.getString("name") : "";
		
		sb.append("<input type=\"checkbox\" id=\"" + id + "\" name=\"" + name + "\"/>");
		
		normalCell.setValue(sb.toString());
	}
	
	/**
	 * 批量删除按钮
	 * @param normalCell
	 * @param effectObj
	 * @throws JSONException 
	 */
	private void buildDelBatchButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col) throws JSONException {
		// The onclick deletes all selected rows with the submit flag. submit is removed from the
		// detail so it does not also become an attribute.
		JSONObject effectDetail = getEffectDefail(effectObj);
		String name = effectDetail.has("name") ? effectDetail.getString("name") : "";
		String submit = "false";
		if (effectDetail.has("submit")) {
			submit = effectDetail.getString("submit");
			effectDetail.remove("submit");
		}
		// The call passes null as the first argument, so no target table is named here.
		String onclick = "line_report_effect_del_selected_rows(null, '"+submit+"');return false;";
		effectDetail.put("onclick", onclick);
		StringBuilder sb = buildButtonHtml(normalCell, effectDetail, ir, ctx, row, col);
		normalCell.setValue(sb.toString());
	}
	
	/**
	 * 全选按钮
	 * @param normalCell
	 * @param effectObj
	 * @throws JSONException 
	 */
	private void buildSelectAllButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col) throws JSONException {
		// Renders a button whose onclick selects all rows. It passes through buildButtonHtml like
		// the other row buttons.
		JSONObject effectDetail = getEffectDefail(effectObj);
		String name = effectDetail.has("name") ? effectDetail.getString("name") : "";
		String onclick = "line_report_effect_select_all();return false;";
		effectDetail.put("onclick", onclick);
		StringBuilder sb = buildButtonHtml(normalCell, effectDetail, ir, ctx, row, col);
		normalCell.setValue(sb.toString());
	}
	
	/**
	 * 取消全选按钮
	 * @param normalCell
	 * @param effectObj
	 * @throws JSONException 
	 */
	private void buildUnselectAllButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col) throws JSONException {
		// Renders a button whose onclick clears the row selection.
		JSONObject effectDetail = getEffectDefail(effectObj);
		String name = effectDetail.has("name") ? effectDetail.getString("name") : "";
		String onclick = "line_report_effect_unselect_all();return false;";
		effectDetail.put("onclick", onclick);
		StringBuilder sb = buildButtonHtml(normalCell, effectDetail, ir, ctx, row, col);
		normalCell.setValue(sb.toString());
	}
	
	/**
	 * 反选按钮
	 * @param normalCell
	 * @param effectObj
	 * @throws JSONException 
	 */
	private void buildSelectReverseButton(INormalCell normalCell, JSONObject effectObj, IReport ir, Context ctx, int row, int col) throws JSONException {
		// Renders a button whose onclick inverts the current row selection.
		JSONObject effectDetail = getEffectDefail(effectObj);
		String name = effectDetail.has("name") ? effectDetail.getString("name") : "";
		String onclick = "line_report_effect_reverse_selection();return false;";
		effectDetail.put("onclick", onclick);
		StringBuilder sb = buildButtonHtml(normalCell, effectDetail, ir, ctx, row, col);
		normalCell.setValue(sb.toString());
	}

	/**
	 * 特效单元格辅助类
	 * 
	 */
	private class ReferenceEffectHelper {
		
		// 行高
		private float[] rowHeights = null;
		// 单元格矩阵
		private INormalCell[][] cells = null;
		
		/**
		 * The matrix is [rows][cols] of the template cells, counted from the cell that registered
		 * the template. An entry is null wherever the report returned no cell.
		 */
		public INormalCell[][] getCells() {
			return cells;
		}
		public void setCells(INormalCell[][] cells) {
			this.cells = cells;
		}
		/**
		 * rowHeights[m] holds the height of template row m. insertGroupArea applies it when
		 * verticalSpacing is "auto".
		 */
		public float[] getRowHeights() {
			return rowHeights;
		}
		public void setRowHeights(float[] rowHeights) {
			this.rowHeights = rowHeights;
		}
		
		
	}

	/**
	 * Source ids that have already registered a refresh. The list lives as long as the object, so
	 * within one instance each source id registers at most once. Cells that are not ExtNormalCell
	 * all share the id "".
	 */
	private List<String>processedSourceIds = new ArrayList<String>();
	/**
	 * 注册刷新动作，如果多个单元格刷新同一列，只需一个来处理该刷新，对不同刷新事件组装拼接
	 */
	private void registerRefresh(INormalCell normalCell, JSONObject effectDetail, IReport ir, Context ctx, int row, int col) throws JSONException {
		// Of several refresh cells sharing a source id, only the first is recorded. Entries are
		// grouped by effect name, so cells with the same name end up in one refresh function.
		String sourceName = "";
		// 按单元格的数据源ID区分，同一数据源只注册一次
		if(normalCell instanceof ExtNormalCell) 
			sourceName=((ExtNormalCell)normalCell).getSourceId();
		// The check happens before the name is read, so a second cell of the same source is
		// skipped even when its refresh name differs.
		if(processedSourceIds.contains(sourceName))
			return;
		processedSourceIds.add(sourceName);
		
		String cellName = ExcelNotation.toExcelNotation(row, (short)col);
		effectDetail.put("cellID", cellName);
		String name = effectDetail.has("name") ? effectDetail.getString("name") : null;
		if (name == null || "".equals(name)) {
			name = "refresh_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		} 
		
		// 处理刷新事件
		JSONArray refresh = refreshEffects.get(name);
		if (refresh == null) {
			refresh = new JSONArray();
		}
		// The detail is stored by reference, so the cellID just added travels with it into
		// appendRefreshScript. An unnamed effect gets a generated name and therefore a group of
		// its own.
		refresh.put(effectDetail);
		refreshEffects.put(name, refresh);
	}
	
	/**
	 * 判断是否包含同一个区域
	 * @param js
	 * @param effectDetail
	 * @return
	 * @throws JSONException 
	 */
	private boolean containsCellId(JSONArray js, JSONObject effectDetail) throws JSONException {
		// Returns true when any entry in the array has the same cellID as the detail. A detail
		// without a cellID compares as "" and matches only entries whose cellID is "".
		String cellID = effectDetail.has("cellID") ? effectDetail.getString("cellID") : "";
		for (int i=0;i<js.length();i++) {
			JSONObject jo = js.getJSONObject(i);
			if (jo.has("cellID")) {
				String _cellID = jo.getString("cellID");
				if (_cellID.equals(cellID)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 自动适应
	 * @param reportDefine
	 */
	private void applyAutoSize(IReport reportDefine) {
		// Writes the attributes for every autoSize cell and prints per-cell JSON errors without
		// stopping. It runs first in generate, so the main loop appends to these attributes rather
		// than replacing them.
		for (int i=1;i<=reportDefine.getRowCount();i++) {
			for (int j=1;j<=reportDefine.getColCount();j++) {
				INormalCell normalCell = reportDefine.getCell(i, (short)j);
				if (normalCell != null) {
					IByteMap customMap = normalCell.getCustomPropertiesMap();
					if (customMap != null && customMap.containsKey((byte) 123)) {
						String jsonStr = (String) customMap.get((byte) 123);
						JSONObject effectObj = parseEffectObject(jsonStr);
						if (effectObj == null) {
							continue;
						}
						try {
							String effectType = effectObj.has("effectType") ? effectObj.getString("effectType") : null;
							// 自动适应
							if ("autoSize".equals(effectType)) {
								JSONObject effectDetail = getEffectDefail(effectObj);
								applyAutoSizeHtml(normalCell, effectDetail);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 自动适应
	 * @param normalCell
	 * @param effectDetail
	 * @throws JSONException 
	 */
	private void applyAutoSizeHtml(INormalCell normalCell, JSONObject effectDetail) throws JSONException {
		// 名称
		String htmlEvent = "";
		// Replaces the whole HTML event. Both auto flags default to "true", so a detail of
		// {autoHeight:"false"} gives ' autoWidth="true"  autoHeight="false" '.
		if (effectDetail.has("name")) {
			String name = effectDetail.getString("name");
			htmlEvent += " name=\"" + name + "\"" + " ";
		}
		
		// 自动宽度
		String autoWidth = "true";
		if (effectDetail.has("autoWidth")) {
			autoWidth = effectDetail.getString("autoWidth");
		} 
		htmlEvent += " autoWidth=\"" + autoWidth + "\"" + " ";
		
		// 自动高度
		String autoHeight = "true";
		if (effectDetail.has("autoHeight")) {
			autoHeight = effectDetail.getString("autoHeight");
		}
		htmlEvent += " autoHeight=\"" + autoHeight + "\"" + " ";
		
		normalCell.setHTMLEvent(htmlEvent);
	}
	
	/**
	 * 基准
	 * @param reportDefine
	 */
	private void registerReferences(IReport reportDefine) {
		// Records a template for every cell whose effectType is in cellEffectTypes. This must run
		// before copyReferenceStyle and insertGroupArea look templates up by name.
		for (int i=1;i<=reportDefine.getRowCount();i++) {
			for (int j=1;j<=reportDefine.getColCount();j++) {
				INormalCell normalCell = reportDefine.getCell(i, (short)j);
				if (normalCell != null) {
					IByteMap customMap = normalCell.getCustomPropertiesMap();
					if (customMap != null && customMap.containsKey((byte) 123)) {
						String jsonStr = (String) customMap.get((byte) 123);
						JSONObject effectObj = parseEffectObject(jsonStr);
						if (effectObj == null) {
							continue;
						}
						try {
							String effectType = effectObj.has("effectType") ? effectObj.getString("effectType") : null;
							// 基准
							if (cellEffectTypes.contains(effectType)) {
								JSONObject effectDetail = getEffectDefail(effectObj);
								registerReference(reportDefine, i, j, effectDetail, effectType);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * 注册基准单元格
	 * @param reportDefine
	 */
	private void registerReference(IReport reportDefine, int i, int j, JSONObject effectDetail, String effectType) throws JSONException {
		// 特效名称
		String referenceName = "";
		// The name is taken from referenceName first and then from name. With neither present,
		// nothing is registered.
		if("".equals(referenceName)){
			referenceName = effectDetail.has("referenceName") ? effectDetail.getString("referenceName") : "";
		}
		if("".equals(referenceName)){
			referenceName = effectDetail.has("name") ? effectDetail.getString("name") : ""; 
		}
		if("".equals(referenceName)){
			return;
		}
		// 获取行和列
		int rowCount = Integer.parseInt(effectDetail.has("row") ? String.valueOf(effectDetail.get("row")) : "1");
		int colCount = Integer.parseInt(effectDetail.has("col") ? String.valueOf(effectDetail.get("col")) : "1");
		if (rowCount < 0) {
			rowCount = 0;
		}
		if (colCount < 0) {
			colCount = 0;
		}
		INormalCell[][] referenceCells = new INormalCell[rowCount][colCount];
		float[] rowHeights = new float[rowCount];
		for (int m=0;m < rowCount;m++) {
			int cellRow = i + m;
			IRowCell row = reportDefine.getRowCell(cellRow);
			rowHeights[m] = row.getRowHeight();
			for (int n=0;n < colCount;n++) {
				int cellCol = j + n;
				INormalCell cell = reportDefine.getCell(cellRow, (short)cellCol);
				referenceCells[m][n] = cell;
			}
		}
		ReferenceEffectHelper reh = new ReferenceEffectHelper();
		reh.setCells(referenceCells);
		reh.setRowHeights(rowHeights);
		// A later template with the same name replaces the earlier one in the map.
		referenceHelpers.put(referenceName, reh);
	}
	
	/**
	 * 扩充区域
	 * @param reportDefine
	 */
	private void registerGroupEffects(IReport reportDefine) {
		// Expands each group effect by inserting rows below its cell. The loop re-reads
		// getRowCount on every pass, so rows inserted by one group are scanned as well.
		for (int i=1;i<=reportDefine.getRowCount();i++) {
			for (int j=1;j<=reportDefine.getColCount();j++) {
				INormalCell normalCell = reportDefine.getCell(i, (short)j);
				if (normalCell != null) {
					IByteMap customMap = normalCell.getCustomPropertiesMap();
					if (customMap != null && customMap.containsKey((byte) 123)) {
						String jsonStr = (String) customMap.get((byte) 123);
						JSONObject effectObj = parseEffectObject(jsonStr);
						if (effectObj == null) {
							continue;
						}
						try {
							String effectType = effectObj.has("effectType") ? effectObj.getString("effectType") : null;
							// 分组
							if ("group".equals(effectType)) {
								JSONObject effectDetail = getEffectDefail(effectObj);
								buildGroup(reportDefine, i, j, effectDetail);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * 添加分组信息
	 * @param reportDefine
	 * @param rowIndex
	 * @param colIndex
	 * @param effectDetail
	 * @throws JSONException
	 * @throws FendavikException 
	 */
	private void buildGroup(IReport reportDefine, int rowIndex,
			int colIndex, JSONObject effectDetail) throws JSONException, FendavikException {
		// Obtains the group data from the generator that source.class selects, then inserts each
		// group's header area followed by its detail areas. A null result adds nothing. Finally a
		// hidden cell holding the submit, load and tips scripts is placed at the row reached.
		JSONObject source = effectDetail.has("source") ? effectDetail.getJSONObject("source") : null;
		IGroupDataGenerator groupDataGenerator = createGroupDataGenerator(source);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("effectDetail", effectDetail);
		JSONArray groups = groupDataGenerator.generate(params);
		if (groups == null) {
			return;
		}
		
		// 纵向间距
		String verticalSpacing = "auto";
		// verticalSpacing defaults to "auto". A missing value or one that getString rejects keeps
		// that default.
		try {
			verticalSpacing = effectDetail.getString("verticalSpacing");
		} catch (Exception e) {
		}
		
		// 固定行高
		float fixedRowHeight = 30.0f;
		// The fixed row height is used only when verticalSpacing is "fixed". Unparsable text keeps
		// 30.
		try {
			fixedRowHeight = Float.valueOf(effectDetail.getString("fixedRowHeight"));
		} catch (Exception e) {
		}

		// 名称
		String name = effectDetail.has("name") ? effectDetail.getString("name") : "unknown";
		
		for (int g=0;g<groups.length();g++) {
			JSONObject groupObject = groups.getJSONObject(g);
			// 插入分组头
			rowIndex += insertGroupArea(reportDefine, rowIndex, colIndex, groupObject, verticalSpacing, fixedRowHeight, name);
			JSONArray details = groupObject.getJSONArray("details");
			for (int d=0;d<details.length();d++) {
				JSONObject detailObject = details.getJSONObject(d);
				// 插入明细
				rowIndex += insertGroupArea(reportDefine, rowIndex, colIndex, detailObject, verticalSpacing, fixedRowHeight, name);
			}
		}
		
		// 添加
		INormalCell cell = new NormalCell();
		// Cell type code -58 is the same code the markup builders use, so the script text is set
		// as the value of this new cell.
		cell.setCellType((byte) -58);
		StringBuffer sb = new StringBuffer();
		// 生成数据提交函数
		sb.append("<script type='text/javascript'>\n");
		sb.append("function " + name + "_submit_data(){\n");
		sb.append("    return group_effect_submit_data('" + name + "');\n");
		sb.append("}\n");
		sb.append("</script>\n");
		
		// 生成加载数据脚本
		String data = effectDetail.has("data") ? effectDetail.getString("data") : "";
		sb.append("<script type='text/javascript'>\n");
		sb.append("function " + name + "_load_data(obj){\n");
		sb.append("    group_effect_load_data('" + name + "', obj);\n");
		sb.append("}\n");
		// The jQuery ready handler calls name_load_data with the detail's data string once the
		// page has loaded. data is placed inside single quotes exactly as given.
		sb.append("$(function(){" + name + "_load_data('" + data + "');" + "});\n");
		sb.append("</script>\n");
		
		// 为本区域提示信息
		sb.append("<script type='text/javascript'>\n");
		sb.append("$(function(){\n");
		sb.append("    $('*[tips]').each(function(){\n");
		sb.append("        $(this).tips();\n");
		sb.append("    });\n");
		sb.append("});\n");
		sb.append("</script>\n");
		
		cell.setValue(sb.toString());
		
		// 添加在最后一行，且隐藏
		reportDefine.setCell(rowIndex, (short) colIndex, cell);
		IRowCell row = reportDefine.getRowCell(rowIndex);
		row.setRowVisible(false);
	}

	/**
	 * 插入区域信息
	 * @param reportDefine
	 * @param rowIndex
	 * @param colIndex
	 * @param areaObject
	 * @param verticalSpacing
	 * @param fixedRowHeight
	 * @param name
	 * @return
	 * @throws JSONException
	 */
	private int insertGroupArea(IReport reportDefine, int rowIndex,
			int colIndex, JSONObject areaObject,
			String verticalSpacing, float fixedRowHeight, String name) throws JSONException {
		// Inserts count rows after rowIndex, where count is the area's number of cell rows, or the
		// larger of that and the template's row count when a reference template exists. Template
		// cells are deep-cloned into place first, and then the area's own cells overlay them.
		JSONArray cells = areaObject.has("cells") ? areaObject.getJSONArray("cells") : new JSONArray();
		int count = cells.length();
		// 注册行
		String areRefName = areaObject.has("reference") ? areaObject.getString("reference") : "";
		ReferenceEffectHelper areaReh = referenceHelpers.get(areRefName);
		if (areaReh != null) {
			INormalCell[][] refCells = areaReh.getCells();
			count = Math.max(count, refCells.length);
			reportDefine.insertRow(rowIndex + 1, count);
			float[] rowHeights = areaReh.getRowHeights();
			for (int i=0;i<refCells.length;i++) {
				// 超出表格范围，则忽略下面的值
				if (!(i + rowIndex <= reportDefine.getRowCount())) {
					break;
				}
				IRowCell rowCell = reportDefine.getRowCell(rowIndex + i);
				// "fixed" uses the configured height and "auto" the template row's height. Any
				// other value leaves the row height unchanged.
				if ("fixed".equals(verticalSpacing)) {
					rowCell.setRowHeight(fixedRowHeight);
				} else if ("auto".equals(verticalSpacing)) {
					rowCell.setRowHeight(rowHeights[i]);
				}
				for (int j=0;j<refCells[i].length;j++) {
					// 超出表格范围，则忽略下面的值
					if (!(j + colIndex <= reportDefine.getColCount())) {
						break;
					}
					// Each inserted area gets its own clones, so later edits to these cells do not
					// alter the template cells.
					reportDefine.setCell(rowIndex + i, (short)(colIndex + j), (INormalCell)refCells[i][j].deepClone());
				}
			}
		} else {
			reportDefine.insertRow(rowIndex + 1, count);
		}
		
		// Cell rows in the JSON map one-to-one onto report rows from rowIndex, and the same bounds
		// checks stop writes past the last row or column.
		for (int i=0;i<cells.length();i++) {
			// 超出表格范围，则忽略下面的值
			if (!(i + rowIndex <= reportDefine.getRowCount())) {
				break;
			}
			JSONArray cellArr = cells.getJSONArray(i);
			for (int j=0;j<cellArr.length();j++) {
				// 超出表格范围，则忽略下面的值
				if (!(j + colIndex <= reportDefine.getColCount())) {
					break;
				}
				JSONObject cellObject = cellArr.getJSONObject(j);
				INormalCell cell = reportDefine.getCell(rowIndex + i, (short)(colIndex + j));
				if (cell == null) {
					continue;
				}
				String cellRefName = cellObject.has("reference") ? cellObject.getString("reference") : "";
				ReferenceEffectHelper cellReh = referenceHelpers.get(cellRefName);
				// A per-cell reference replaces whatever the area template put there with a clone
				// of that template's top-left cell.
				if (cellReh != null) {
					cell = (INormalCell)cellReh.getCells()[0][0].deepClone();
				}
				if (cellObject.has("value")) {
					cell.setValue(cellObject.getString("value"));
				}
				// 将所有属性加到单元格上
				String propNames[] = JSONObject.getNames(cellObject);
				String htmlEvent = cell.getHTMLEvent();
				if (htmlEvent == null || "null".equals(htmlEvent)) {
					htmlEvent = "";
				}
				// The gn attribute carries the group name. Every JSON property of the cell,
				// including value, reference and maxLength, is then appended as an escaped
				// single-quoted attribute.
				htmlEvent += " gn='" + name + "'" + " ";
				if (propNames != null) {
					for (String propName : propNames) {
						htmlEvent += " " + propName + "='" + escapeHtml(cellObject.getString(propName)) + "'" + " ";
					}
				}
				// 如果设置了最大的显示长度，则显示的时候截断，并显示其他字符
				if (cellObject.has("maxLength")) {
					int maxLength = cellObject.getInt("maxLength");
					String dispValue = getDisplayValue(cell);
					if (dispValue.length() > maxLength) {
						dispValue = dispValue.substring(0, maxLength) + "...";
						cell.setDispValue(dispValue);
					}
					htmlEvent += " tips='" + escapeHtml(String.valueOf(cell.getValue())) + "'" + " ";
				}
				cell.setHTMLEvent(htmlEvent);
				reportDefine.setCell(i + rowIndex, (short)(j + colIndex), cell);
			}
		}
		// Returns the inserted row count, and buildGroup adds it to rowIndex.
		return count;
	}
	
	/**
	 * 创建组特效数据生成器
	 * @return
	 * @throws JSONException 
	 */
	private IGroupDataGenerator createGroupDataGenerator(JSONObject source) throws JSONException {
		// With no source, no class key, or a class that cannot be loaded, instantiated or cast,
		// the default generator is used instead.
		if (source == null) {
			return new DefaultGroupDataGenerator();
		}
		if (!source.has("class")) {
			return new DefaultGroupDataGenerator();
		}
		String className = source.getString("class");
		IGroupDataGenerator generator;
		try {
			generator = (IGroupDataGenerator)Class.forName(className).newInstance();
		} catch (Exception e) {
			generator = new DefaultGroupDataGenerator();
		}
		return generator;
	}

	/**
	 * HTML字符转义
	 * @param s
	 * @return
	 */
	private static String escapeHtml(String s) {
		// Replaces & < > " and ' with entities in a single pass, so an ampersand introduced by one
		// replacement is not escaped again. null stays null, and "a<b's" becomes "a&lt;b&#39;s".
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 解析为JSON
	 * @param jsonStr
	 * @return JSONObject
	 */
	private JSONObject parseEffectObject(String jsonStr) {
		JSONObject rtnObject = null;
		try {
			// Null, empty or whitespace-only input gives null without an error. Malformed JSON
			// prints a stack trace and also gives null, so callers only need a null check.
			if (jsonStr != null && !"".equals(jsonStr.trim())) {
				rtnObject = new JSONObject(jsonStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtnObject;
	}
	
	/**
	 * Replaces the cell with an anchor that calls a generated function, click_ plus the id. That
	 * function rebuilds the cell's hyperlink with the parameters from the detail and calls
	 * dataHref for links containing "/link", or linkForm otherwise.
	 */
	private String buildLinkHtml(INormalCell normalCell, JSONObject effectObj,String id){
		String dispValue=getDisplayValue(normalCell);
		StringBuilder sb = new StringBuilder();
		String link = normalCell.getHyperlink() == null ? "" : normalCell.getHyperlink();
		String target = normalCell.getHyperlinkWindow();
		// The id is written unquoted, which works because callers pass values such as cell_4_2
		// that contain no spaces.
		sb.append("<a id="+id+" href=\"javascript:void(0);\" onclick=\"click_"+id+"()\">");
		sb.append(escapeHtml(dispValue)+"</a>");
		sb.append("<script type=\"text/javascript\">");
		
		try {
			// The css and html entries become jQuery css and attr calls on the anchor. They run
			// when the script block executes, before any click.
			if(effectObj.has("css")){
				JSONObject css=effectObj.getJSONObject("css");
				Iterator<String> cssKeys=css.keys();
				while(cssKeys.hasNext()){
					String key=cssKeys.next();
					sb.append("$(\"#"+id+"\").css(\""+key+"\",\""+css.getString(key)+"\");");
				}
			}
			if(effectObj.has("html")){
				JSONObject html=effectObj.getJSONObject("html");
				Iterator<String> htmlKeys=html.keys();
				while(htmlKeys.hasNext()){
					String key=htmlKeys.next();
					sb.append("$(\"#"+id+"\").attr(\""+key+"\",\""+html.getString(key)+"\");");
				}	
			}
			sb.append("function click_"+id+"(){");
			//处理子报表传递参数
			String paramStr="";
			if(effectObj.has("params")){
				JSONObject params=effectObj.getJSONObject("params");
				Iterator<String> paramsKeys=params.keys();
				while(paramsKeys.hasNext()){
					String key=paramsKeys.next();
					// A parameter already in the link, found after position 0, is removed first
					// together with its trailing '&'. For example, link "a.rpt?x=1&y=2" with key
					// "x" drops "x=1&" and leaves "a.rpt?y=2".
					if(link.indexOf(key)>0) {						
						String tempArg="";
				         if (link.indexOf("&", link.indexOf(key)) < 0){  
				           tempArg = link.substring(link.indexOf(key)); 
				         }else{  
				           tempArg = link.substring(link.indexOf(key), link.indexOf("&", link.indexOf(key))+1);
						 }
						link=link.replace(tempArg, "");
					}
					JSONObject param=params.getJSONObject(key);
					String type=param.getString("type");
					// Type "0" passes a fixed value. Type "1" builds a JavaScript concatenation
					// that reads a referenced cell's value through
					// link_effect_get_reference_cell_value, with rx and ry from the detail, at
					// click time. Other types add nothing.
					if("0".equals(type)){
						paramStr+=key+"="+param.getString("value")+"&";
					}else if("1".equals(type)){
						paramStr+=key+"="+"'+link_effect_get_reference_cell_value($('#"+id+"'),"+param.getJSONObject("value").getString("rx")+","+param.getJSONObject("value").getString("ry")+")+'&";
					}
				}
			}
			// 去掉末尾的&
			if (paramStr.length() > 0) {
				paramStr = paramStr.substring(0, paramStr.length() - 1);
			}
			// A '?' after position 0 means the link already has a query, so the parameters are
			// joined with '&'. Otherwise '?' starts a new query.
			if(link.indexOf("?")>0){
				link=link+"&"+paramStr;
			}else{
				link = link+"?"+paramStr;
			}
			
			// dataHref receives the application name, '/' and the link, while linkForm receives
			// the application name directly followed by the link, with no separator added.
			if(link.indexOf("/link")>0){
				sb.append("dataHref('"+PathUtils.getAppName()+"/"+link+"','"+target+"','');");
			}else{
				sb.append("linkForm('','"+target+"','"+PathUtils.getAppName()+link+"',false,0,'',false);");
			}
			
			sb.append("}");
			
			sb.append("</script>");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The hyperlink is cleared so that only the generated anchor performs the navigation.
		normalCell.setHyperlink("");
		normalCell.setValue(sb.toString());
		normalCell.setCellType((byte) -58);
		
		return sb.toString();
	}
	
	/**
	 * Evaluates the '=' values in each tab's content.params at this cell, Base64-encodes the
	 * resulting array and places it in an attribute of an empty div. A tab without a content
	 * object is left as it is.
	 */
	private void buildTabs(INormalCell normalCell, JSONObject effectDetail, IReport ir, Context ctx, int row, int col, Map<String, Object> param) throws JSONException {
		normalCell.setCellType((byte) -58);
		String id = "tab_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		String name = effectDetail.has("name") ? effectDetail.getString("name") : "";
		if (name.startsWith("=")) {
			name = HtmlReport5.getCalcExpValue(name.substring(1), ir, ctx, row, col);
		}
		// A missing tabs entry gives "", which new JSONArray rejects. The resulting JSONException
		// is printed by processCellEffect, and the cell keeps the type already set.
		String tabs = effectDetail.has("tabs") ? effectDetail.getString("tabs") : "";
		// 表达式计算
		JSONArray tabJSONArray = new JSONArray(tabs);
		for (int t=0;t<tabJSONArray.length();t++) {
			JSONObject tabJSONObject = tabJSONArray.getJSONObject(t);
			try {
				// getJSONObject returns the stored objects themselves, so the evaluated values
				// written into subReportParamObj end up in tabJSONArray.
				JSONObject contentObject = tabJSONObject.getJSONObject("content");
				JSONObject subReportParamObj = contentObject.has("params") ? contentObject.getJSONObject("params") : new JSONObject();
				String subReportParamNameArr[] = JSONObject.getNames(subReportParamObj);
				for(int i=0;subReportParamNameArr!=null&&i<subReportParamNameArr.length;i++) {
					String subReportParamName = subReportParamNameArr[i];
					String subReportParamValue = subReportParamObj.getString(subReportParamName);
					if (subReportParamValue.startsWith("=")) {
						subReportParamValue = HtmlReport5.getCalcExpValue(subReportParamValue.substring(1), ir, ctx, row, col);
					}
					subReportParamObj.put(subReportParamName, subReportParamValue);
				}
			} catch (Exception e) {
			}
		}
		// Re-serializing picks up the evaluated parameter values before the array is encoded.
		tabs = tabJSONArray.toString();
		
		StringBuilder sb = new StringBuilder();
		sb.append("<div id=\"" + id + "\" name=\"" + escapeHtml(name) + "\" tabs=\"" + Base64Util.Base64Encode(tabs) + "\"></div>");
		normalCell.setValue(sb.toString());
	}
 
	/**
	 * This builder receives the effect detail directly. It writes an empty table whose attributes
	 * carry Base64 data, colModel and colNames, plus the grid options as text such as shrinkToFit,
	 * which defaults to "true".
	 */
	private void buildListGrid(INormalCell normalCell, JSONObject effectObj, IReport ir) throws JSONException {
		normalCell.setCellType((byte) -58);
		String id = "list_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
		String name = effectObj.has("name") ? effectObj.getString("name") : "";
		String type = effectObj.has("type") ? effectObj.getString("type") : "list";
		String groupName = effectObj.has("groupName") ? effectObj.getString("groupName") : "";
		String data = effectObj.has("data") ? effectObj.getString("data") : "";
		// Base64 keeps the JSON quotes in data, colModel and colNames from ending the
		// single-quoted attributes.
		data = Base64Util.Base64Encode(data);
		String colModel = effectObj.has("colModel") ? effectObj.getString("colModel") : "";
		colModel = Base64Util.Base64Encode(colModel);
		String colNames = effectObj.has("colNames") ? effectObj.getString("colNames") : "";
		colNames = Base64Util.Base64Encode(colNames);
		String shrinkToFit = effectObj.has("shrinkToFit") ? effectObj.getString("shrinkToFit") : "true";
		String multiselect = effectObj.has("multiselect") ? effectObj.getString("multiselect") : "false";
		String rowNum = effectObj.has("rowNum") ? effectObj.getString("rowNum") : "";
		String maxHeight = effectObj.has("maxHeight") ? effectObj.getString("maxHeight") : "";
		StringBuffer sb = new StringBuffer();
		sb.append("<table id='" + id + "_grid' data='" + data + "' colModel='" + colModel + "' colNames='" + colNames + "' shrinkToFit='" + shrinkToFit + "' multiselect='" + multiselect + "' type='" + type + "' groupName='" + groupName + "' rowNum='" + rowNum + "' maxHeight='" + maxHeight + "'></table>\n");
		sb.append("<script type=\"text/javascript\">");
		
		// 函数
		sb.append("function " + name + "_reload(data){list_effect_reload('" + id + "_grid'," + "data);}\n");
		// Each generated function is prefixed with the effect name and forwards to a list_effect
		// helper with this grid's table id. Page scripts can address the grid by name, as in
		// name_add_row(rowid, row), without knowing the generated id.
		sb.append("function " + name + "_add_row(rowid, row){list_effect_add_row('" + id + "_grid', rowid, row);}\n");
		sb.append("function " + name + "_set_row(rowid, row){list_effect_set_row('" + id + "_grid', rowid, row);}\n");
		sb.append("function " + name + "_del_row(rowid){list_effect_del_row('" + id + "_grid', rowid);}\n");
		sb.append("function " + name + "_set_height(height){list_effect_set_height('" + id + "_grid', height);}\n");
		sb.append("function " + name + "_set_width(width){list_effect_set_width('" + id + "_grid', width);}\n");
		sb.append("function " + name + "_get_ids(){var ids = list_effect_get_ids('" + id + "_grid');return ids;}\n");
		sb.append("function " + name + "_get_row_datas(rowId){var rowDatas = list_effect_get_row_datas('" + id + "_grid', rowId); return rowDatas;}\n");
		sb.append("function " + name + "_get_sel_ids(){var ids = list_effect_get_sel_ids('" + id + "_grid');return ids;}\n");
		sb.append("function " + name + "_set_cell(rowid, colname, celldata){list_effect_set_cell('" + id + "_grid', rowid, colname, celldata);}\n");
		sb.append("function " + name + "_hide_col(colname){list_effect_hide_col('" + id + "_grid', colname);}\n");
		sb.append("function " + name + "_get_max_id(){var maxId = list_effect_get_max_id('" + id + "_grid'); return maxId;}\n");
		sb.append("</script>");
		normalCell.setValue(sb.toString());
	}
	
}
