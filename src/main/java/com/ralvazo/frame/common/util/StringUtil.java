/*
 * Static string helpers with no shared state. They give null-aware trimming and defaulting, number
 * parsing through DecimalFormat, width counts that treat characters above code 255 as double
 * width, and truncation by GBK byte width. They also do URL encoding and decoding and find every
 * index of a substring.
 */
package com.ralvazo.frame.common.util;

import com.ralvazo.frame.common.exception.FrameException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

public class StringUtil
{
    /**
     * 除去字符串首尾空格
     * 
     * @param paramString
     * @return
     */
    public static String trim(String paramString)
    {
        if (paramString == null)
        {
            return null;
        }
        else
        {
            paramString = paramString.trim();
        }
        return paramString;
    }

    /**
     * 判断字符串是否为空,为空返回默认值，不空返回原值
     * 
     * @param paramTring
     * @param defaultString
     * @return
     */
    public static String nvlStr(String paramTring, String defaultString)
    {
        // Only null triggers the default; an empty or blank string is returned unchanged.
        if (paramTring == null)
        {
            return defaultString;
        }
        return paramTring;
    }

    /**
     * String 转化为 int
     */
    public static int stringToInt(String intString) throws FrameException
    {
        int i = 0;

        // The empty check runs before trimming, so a blank string such as "  " passes it and then
        // fails parsing, which is reported as FrameException.
        if ((intString == null) || (intString.equalsIgnoreCase("")))
        {
            throw new FrameException("传入参数为空!");
        }

        intString = intString.trim();

        try
        {
            // parse(String) reads a number from the start of the text and may stop early, so
            // "12abc" gives 12; intValue drops any fraction, so "3.9" gives 3, and it narrows
            // values outside the int range.
            DecimalFormat df = new DecimalFormat("");
            i = df.parse(intString).intValue();
            return i;
        }
        catch (ParseException e)
        {
            throw new FrameException("StringUtil.stringToDouble出错，传入的字符串"
                    + intString + "不是一个包涵数字的字符串!");
        }
    }

    /**
     * String 转化为 double
     */
    public static double stringToDouble(String s) throws FrameException
    {
        double i = 0;

        if ((s == null) || (s.equalsIgnoreCase("")))
        {
            throw new FrameException("传入参数为空!");
        }

        s = s.trim();
        try
        {
            DecimalFormat df = new DecimalFormat("");
            // Parses the leading number as stringToInt does, so "2.5kg" yields 2.5.
            i = df.parse(s).doubleValue();
            return i;
        }
        catch (ParseException e)
        {
            throw new FrameException("StringUtil.stringToDouble出错，传入的字符串" + s
                    + "不是一个包涵数字的字符串!");
        }
    }

    /**
     * 计算字符串长度，编码大于255的字符按2计算
     * 
     * @param chinaString
     * @return
     */
    public static int chnStrLen(String chinaString)
    {

        int len = 0;

        // A null argument throws NullPointerException here; each char above 255 adds 2, so "a中"
        // measures 3.
        for (int i = 0; i < chinaString.length(); i++)
        {
            if (chinaString.charAt(i) > 255)
                len += 2;
            else
                len++;
        }
        return len;
    }

    /**
     * Counts chars above 255; this count and getchrNumber always sum to length(), and chnStrLen
     * equals length() plus this count, so "a中b" gives 1, 2 and 4.
     */
    public static int getChnNumber(String chinaString)
    {
        int len = 0;

        for (int i = 0; i < chinaString.length(); i++)
        {
            if (chinaString.charAt(i) > 255)
            {
                len++;
            }
        }
        return len;
    }

    /**
     * Counts chars at or below 255, the complement of getChnNumber.
     */
    public static int getchrNumber(String chinaString)
    {
        int len = 0;

        for (int i = 0; i < chinaString.length(); i++)
        {
            if (chinaString.charAt(i) <= 255)
            {
                len++;
            }
        }
        return len;
    }

    /**
     * This cuts by width using the GBK bytes. A negative byte is taken to start a two-byte
     * character, and its second byte is skipped. cut_int counts characters kept, and a character
     * that would pass limitLength is dropped. "a中b" with limit 2 gives "a", 中 encoding to two
     * bytes. A string that stays under the limit comes back whole.
     */
    public static String leftb(String strParameter, int limitLength)
            throws FrameException
    {

        if (strParameter == null)
        {
            throw new FrameException("输入的字符串参数为空!");
        }
        String return_str = strParameter;
        int cut_int = 0;
        int length = 0;

        byte[] b = strParameter.getBytes(Charset.forName("GBK"));
        for (int i = 0; i < b.length; i++)
        {
            int last_length = 0;

            if (b[i] < 0)
            {
                last_length = 2;
                i++;
            }
            else
            {
                last_length = 1;
            }
            length += last_length;
            cut_int++;
            // Reaching the limit exactly keeps the character, so "ab" with limit 2 stays "ab"; a
            // limit of 0 or less drops the first character and returns an empty string.
            if (length >= limitLength)
            {
                if (length > limitLength)
                {
                    length -= last_length;
                    cut_int--;
                }

                // cut_int counts characters, so substring cuts at a char index, not a byte offset;
                // an empty input never enters the loop and comes back as it is.
                return_str = return_str.substring(0, cut_int);

                break;
            }
        }
        return return_str;
    }

    /**
     * 对URL进行解码
     * 
     * @param originalString
     * @param encoding
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String decode(String originalString, String encoding)
            throws UnsupportedEncodingException
    {
        // URLDecoder turns + into a space and decodes %XX bytes in the named charset, and an
        // unknown charset name throws UnsupportedEncodingException.
        return URLDecoder.decode(originalString, encoding);
    }

    /**
     * 对URL进行编码
     * 
     * @param originalString
     * @param encoding
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String encode(String originalString, String encoding)
            throws UnsupportedEncodingException
    {
        // Produces form encoding, where spaces become +, so "a b" gives "a+b".
        return URLEncoder.encode(originalString, encoding);
    }
    
    /**
     * 查找子字符串在指定的字符串中所有的位置
     * 
     * @param str
     *            指定的字符串
     * @param findstr
     *            需要查找的子字符串
     * @return int[] 返回在字符串中出现的所有的位置的数组，没有返回一个空数组
     */
    public static int[] findAllPos(String str, String findstr)
    {
        ArrayList<Integer> posArray = new ArrayList<Integer>();
        // 异常退出
        if (str == null || findstr == null || "".equals(findstr))
        {
            // An empty findstr is refused because indexOf would match at every index and then keep
            // returning the string length, so the loop would never end.
            return new int[0];
        }
        int find = str.indexOf(findstr);
        while (find > -1)
        {
            posArray.add(find);
            // Searching from find + 1 also reports overlapping matches, so "aaa" with "aa" gives
            // [0, 1].
            find = str.indexOf(findstr, find + 1);
        }
        // Copies the boxed positions into a primitive array in ascending order.
        int[] intArray = new int[posArray.size()];
        for (int i = 0, len = intArray.length; i < len; i++)
        {
            intArray[i] = posArray.get(i);
        }
        return intArray;
    }
}
