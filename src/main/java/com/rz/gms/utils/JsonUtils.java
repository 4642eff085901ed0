/*
 * Static JSON helpers over one shared Gson instance, plus org.json for single-field reads. Each
 * parser returns null, or an empty string for getJsonObjectValue, on empty input, and a caught
 * syntax error is printed and turned into that same result instead of being thrown.
 */
package com.rz.gms.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json的工具类
 */
public class JsonUtils {
  private JsonUtils() {}

  private static Gson gson = null;
  static {
    if (gson == null) {
      gson = new Gson();
    }
  }

  /**
   * @param bean 实体对象
   * @return 某个对象形成的JSON格式
   */
  public static String GsonString(Object bean) {
    String gsonString = null;
    if (gson != null) {
      gsonString = gson.toJson(bean);
    }
    return gsonString;
  }

  /**
   * @param gsonString 目标json内容
   * @param cls 结果对象的类
   * @param <T> 结果的具体类型
   * @return 转成目标对象cls型的GsonBean
   */
  public static <T> T GsonToBean(String gsonString, Class<T> cls) {
    // Returns null for null or empty input and for malformed JSON, so callers such as
    // ConfigReader.setSocketIOUrl must null-check the result.
    T t = null;
    if (gsonString != null && gsonString.length() > 0) {
      if (gson != null) {
        try {
          t = gson.fromJson(gsonString, cls);

        } catch (JsonSyntaxException e) {
          e.printStackTrace();
        }
      }
    }
    return t;
  }

  /**
   * @param gsonString 目标json内容
   * @param cls 结果对象的类
   * @param <T> 结果的具体类型
   * @return 转成List<cls>对象的内容
   */
  public static <T> List<T> GsonToList(String gsonString, Class<T> cls) {
    if (EmptyUtils.isEmpty(gsonString)) {
      return null;
    }

    if (cls == null) {
      return null;
    }
    List<T> list = null;
    if (gson != null) {
      try {
        // getParameterized keeps the element class at runtime, so each item is built as cls; e.g.
        // "[{},{}]" with Foo.class gives a list of two Foo objects.
        list = gson.fromJson(gsonString, TypeToken.getParameterized(List.class, cls).getType());
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
      }
    }
    return list;
  }

  /**
   * @param gsonString 目标json内容
   * @param <T> 结果的具体类型
   * @return 目标json内容对应的List<Map<String, T>>对象
   */
  public static <T> List<Map<String, T>> GsonToListMaps(String gsonString) {
    if (EmptyUtils.isEmpty(gsonString)) {
      return null;
    }
    List<Map<String, T>> list = null;
    if (gson != null) {
      try {
        // No Class is passed, so T is not checked while parsing; the value type comes only from
        // the caller's declaration.
        list = gson.fromJson(gsonString, new TypeToken<List<Map<String, T>>>() {}.getType());
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
      }
    }
    return list;
  }

  /**
   * @param gsonString 目标json内容
   * @param <T> 结果的具体类型
   * @return 目标json内容对应的Map<String, T>对象
   */
  public static <T> Map<String, T> GsonToMaps(String gsonString) {
    if (EmptyUtils.isEmpty(gsonString)) {
      return null;
    }
    Map<String, T> map = null;
    if (gson != null) {
      try {
        // As in GsonToListMaps, T is fixed only by the caller's declaration and not checked during
        // parsing.
        map = gson.fromJson(gsonString, new TypeToken<Map<String, T>>() {}.getType());
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
      }
    }
    return map;
  }

  /**
   * @param jsonstr 目标json内容
   * @param filed 目标属性
   * @return 目标属性值
   */
  public static String getJsonObjectValue(String jsonstr, String filed) {
    String reString = "";
    if (EmptyUtils.isEmpty(jsonstr) || EmptyUtils.isEmpty(filed)) {
      return reString;
    }
    try {
      JSONObject mJSONObject = new JSONObject(jsonstr);
      // JSONObject.get throws JSONException for a missing field, so field "b" on {"a":1} returns
      // "" while "a" returns "1".
      reString = mJSONObject.get(filed).toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return reString;
  }
}
