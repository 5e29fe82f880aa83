/*
 * A single-method contract for group data. A generator that cannot produce data reports it with
 * the checked FendavikException.
 */
package com.fendavik.view.effects;

import com.fendavik.exception.FendavikException;

import java.util.Map;

import org.json.JSONArray;

/**
 * 分组特效数据生成器：params中"effectDetail"为分组特效明细，返回各分组
 */
public interface IGroupDataGenerator {
    JSONArray generate(Map<String, Object> params) throws FendavikException;
}
