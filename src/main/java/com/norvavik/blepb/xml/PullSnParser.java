package com.norvavik.blepb.xml;

import android.util.Xml;

import com.norvavik.blepb.common.util.SnInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a device list:
 * <pre>
 * &lt;devices&gt;
 *     &lt;device&gt;
 *         &lt;address&gt;0c1a2b3c4d5e&lt;/address&gt;
 *         &lt;pbtype&gt;sp96&lt;/pbtype&gt;
 *         &lt;deviceversion&gt;12&lt;/deviceversion&gt;
 *     &lt;/device&gt;
 * &lt;/devices&gt;
 * </pre>
 */
public class PullSnParser {

    public List<SnInfo> parse(InputStream is) throws XmlPullParserException, IOException {
        List<SnInfo> list = new ArrayList<SnInfo>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        String address = null;
        String pbtype = null;
        String deviceversion = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("device".equals(name)) {
                    address = null;
                    pbtype = null;
                    deviceversion = null;
                } else if ("address".equals(name)) {
                    address = parser.nextText();
                } else if ("pbtype".equals(name)) {
                    pbtype = parser.nextText();
                } else if ("deviceversion".equals(name)) {
                    deviceversion = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && "device".equals(parser.getName())) {
                list.add(new SnInfo(address, pbtype, deviceversion));
            }
            event = parser.next();
        }
        return list;
    }
}
