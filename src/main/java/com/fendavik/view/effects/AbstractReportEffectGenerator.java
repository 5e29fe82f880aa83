/*
 * Each effect generator returns a report rewritten from ir using ctx and params. getEffectDefail
 * gives the effectDetail object, or a new empty object when it is missing or is not an object, so
 * callers need no null check.
 */
package com.fendavik.view.effects;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.IReport;

import java.util.Map;

import org.json.JSONObject;

/**
 * 报表特效处理类的基类，平台与客户化特效处理类都继承它
 */
public abstract class AbstractReportEffectGenerator {

	/**
	 * 处理报表上的特效，返回处理后的报表
	 */
	public abstract IReport generate(IReport ir, Context ctx, Map<String, Object> params);

	/**
	 * 特效明细：特效对象中"effectDetail"下的对象本身，没有时为空对象
	 */
	protected JSONObject getEffectDefail(JSONObject effectObj) {
		JSONObject effectDetail = effectObj.optJSONObject("effectDetail");
		return effectDetail != null ? effectDetail : new JSONObject();
	}
}
