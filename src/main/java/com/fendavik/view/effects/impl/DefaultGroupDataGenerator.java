/*
 * Returns the "groups" array from the JSONObject passed under the "effectDetail" key of params. If
 * that entry is missing or isn't an array, the JSONException is printed and null is returned.
 */
package com.fendavik.view.effects.impl;

import com.fendavik.exception.FendavikException;
import com.fendavik.view.effects.IGroupDataGenerator;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultGroupDataGenerator implements IGroupDataGenerator {
  public JSONArray generate(Map<String, Object> params) throws FendavikException {
    JSONObject effectDetail = (JSONObject)params.get("effectDetail");
    try {
      return effectDetail.getJSONArray("groups");
    } catch (JSONException e) {
      e.printStackTrace();
    } 
    return null;
  }
}
