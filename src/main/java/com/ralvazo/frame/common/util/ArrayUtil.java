/*
 * Scans from index 0, so with duplicates the lowest index wins; null entries never match.
 */
package com.ralvazo.frame.common.util;

public class ArrayUtil {
	/**
	 * 忽略大小写查找字符串在数组中第一次出现的位置，不存在返回-1
	 */
	public static int findStringIgnoreCase(String[] array, String s) {
		for (int i = 0; i < array.length; i++) {
			if (s.equalsIgnoreCase(array[i]))
				return i;
		}
		return -1;
	}
}
