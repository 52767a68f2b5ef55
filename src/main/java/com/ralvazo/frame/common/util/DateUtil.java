/*
 * Builds a new SimpleDateFormat on each call, using the default locale and time zone.
 */
package com.ralvazo.frame.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil
{
    /**
     * 按指定格式将日期转为字符串
     */
    public static String dateToString(Date date, String pattern)
    {
        return new SimpleDateFormat(pattern).format(date);
    }
}
