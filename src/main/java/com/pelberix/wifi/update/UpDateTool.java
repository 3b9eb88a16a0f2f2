/*
 * Reads each desc element's lang attribute and trimmed text into a map, decoding the stream as
 * UTF-8 and closing it in every case. Any exception throws away what was read so far and yields an
 * empty map rather than a partial one.
 */
package com.pelberix.wifi.update;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 解析版本说明文件 cwcex_version_desc_&lt;code&gt;.xml，格式：
 * <pre>
 * &lt;version_desc&gt;
 *     &lt;desc lang="zh_CN"&gt;说明文字&lt;/desc&gt;
 *     &lt;desc lang="en_US"&gt;notes&lt;/desc&gt;
 * &lt;/version_desc&gt;
 * </pre>
 * 返回 lang → 说明文字；出错时返回空表。
 */
public class UpDateTool {

    public static HashMap<String, String> parse(InputStream in) {
        HashMap<String, String> map = new HashMap<>();
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(in, "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Matches desc at any depth, not only under version_desc.
                if (eventType == XmlPullParser.START_TAG && "desc".equals(xpp.getName())) {
                    String lang = xpp.getAttributeValue(null, "lang");
                    // nextText reads up to the closing tag and throws if desc holds child
                    // elements, which empties the whole result.
                    String text = xpp.nextText();
                    if (lang != null) {
                        // A repeated lang keeps the later text, and a desc without lang is
                        // skipped.
                        map.put(lang, text.trim());
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            map.clear();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
