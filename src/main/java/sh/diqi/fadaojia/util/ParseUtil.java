/*
 * Reads typed values out of loosely typed maps. When the map, key or value is missing or of
 * another type, it returns a default instead of throwing. Numeric readers accept any Number and
 * convert it, so 3.9 read as an int gives 3. String readers accept only String values, so 5 read
 * as a string gives the default.
 */
package sh.diqi.fadaojia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * @Description 解析类，从Map中按Key取出指定类型的数据
 */
public class ParseUtil {
	//解析Map类型的数据中的Key 转化为 Int类型的数据
	public static int parseInt(Map map, String key) {
		return parseInt(map, key, 0);
	}
	public static int parseInt(Map map, String key, int defaultValue) {
		if (map != null && key != null) {
			Object obj = map.get(key);
			// Wider values wrap rather than clamp, e.g. a Long 4294967297 gives 1.
			if (obj instanceof Number)
				return ((Number) obj).intValue();
		}
		return defaultValue;
	}
	//判断boolean值
	public static boolean parseBoolean(Map map, String key) {
		return parseBoolean(map, key, false);
	}

	public static boolean parseBoolean(Map map, String key, boolean defaultValue) {
		if (map != null && key != null) {
			Object obj = map.get(key);
			// A number counts as true when its int value is non-zero, so 0.5 truncates to 0 and
			// reads as false. A string such as "true" is not recognised and gives the default.
			if (obj instanceof Number)
				return ((Number) obj).intValue() != 0 ? true : false;
			else if (obj instanceof Boolean)
				return (Boolean)obj;
		}
		return defaultValue;
	}
	//对Long类型数据的解析
	public static long parseLong(Map map, String key) {
		return parseLong(map, key, 0);
	}

	/**
	 * The default is an int, widened to long when returned.
	 */
	public static long parseLong(Map map, String key, int defaultValue) {
		if (map != null && key != null) {
			Object obj = map.get(key);
			if (obj instanceof Number)
				return ((Number) obj).longValue();
		}
		return defaultValue;
	}
	//解析Double数据
	public static double parseDouble(Map map, String key) {
		return parseDouble(map, key, 0.0);
	}

	public static double parseDouble(Map map, String key, double defaultValue) {
		if (map != null && key != null) {
			Object obj = map.get(key);
			if (obj instanceof Number)
				return ((Number) obj).doubleValue();
		}
		return defaultValue;
	}

	public static Number parseNumber(Map map, String key) {
		return parseNumber(map, key, null);
	}
	//解析Number型的数据
	public static Number parseNumber(Map map, String key, Number defaultValue) {
		// Returns the stored Number object itself, so the caller sees its original type, such as
		// Double or Long.
		if (map != null && key != null) {
			Object obj = map.get(key);
			if (obj instanceof Number)
				return (Number) obj;
		}
		return defaultValue;
	}

	public static String parseString(Map map, String key) {
		return parseString(map, key, null);
	}
	//解析String类型的数据
	public static String parseString(Map map, String key, String defaultValue) {
		if (map != null && key != null) {
			Object obj = map.get(key);
			if (obj instanceof String)
				return (String) obj;
		}
		return defaultValue;
	}
	//解析String列表
	public static List<String> parseStringList(Map map, String key) {
		// A missing or non-list value yields a new empty list, never null, unlike parseMap, which
		// returns null.
		List<String> result = new ArrayList<String>(0);
		if (map != null && key != null) {
			Object value = map.get(key);
			// The stored list itself is returned without copying, and its elements are not checked
			// to be strings.
			if(value instanceof List)
				result = (List<String>) value;
		}
		return result;
	}
	//解析Map 到 Map
	public static Map parseMap(Map map, String key) {
		Map result = null;
		if (map != null && key != null) {
			Object value = map.get(key);
			if(value instanceof Map)
				result = (Map) value;
		}
		return result;
	}
	//解析Map列表
	public static List<Map> parseMapList(Map map, String key) {
		List<Map> result = new ArrayList<Map>(0);
		if (map != null && key != null) {
			Object value = map.get(key);
			// As in parseStringList, the stored list is returned as is without checking its
			// elements, and a missing value gives an empty list.
			if(value instanceof List)
				result = (List<Map>) value;
		}
		return result;
	}
}
