/*
 * Derives an inclusive row range by multiplication: pageSize 5, pageNum 3 gives maxNum 15 and {11,
 * 15}.
 */
package com.ralvazo.frame.common.util;

public class MathUtil {
	/**
	 * 计算分页的首末行号，从1开始且两端都包含：每页10条的第2页为{11, 20}
	 */
	public static int[] calPageRangeNum(int pageSize, int pageNum) {
		int maxNum = pageSize * pageNum;
		return new int[] { maxNum - pageSize + 1, maxNum };
	}
}
