/*
 * ReportHost assigns the SQL, random, reference-report and default refresh generators to this
 * type, and picks one of them by the refreshed cells' type.
 */
package com.fendavik.view.effects;

import com.fendavik.exception.FendavikException;

import java.util.Map;

import org.json.JSONObject;

/**
 * 刷新特效数据生成器：按刷新请求的参数返回各单元格的新内容，键为单元格名
 */
public interface IRefreshDataGenerator {
    JSONObject generate(Map<String, Object> params) throws FendavikException;
}
