/*
 * Stores the Bluetooth reader history as a devices XML document in a fixed file on external
 * storage. readXmlList collects the address and name attributes of each device element into
 * two-item arrays, in document order. saveXmlList rewrites the whole file from such a list, so
 * callers read the list, change it and save it back. Both methods print and swallow failures: a
 * read error returns whatever was parsed before it.
 */
package com.mibedor.bellepos.rfid.ali;

import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the history of connected Bluetooth readers, most recent first, as {address, name} pairs
 * in an XML file on external storage.
 */
public class FileUtils {
    private static final String FILE_NAME = "bt_device_list.xml";

    private static File getFile() {
        return new File(Environment.getExternalStorageDirectory(), FILE_NAME);
    }

    public static List<String[]> readXmlList() {
        List<String[]> list = new ArrayList<String[]>();
        File file = getFile();
        // No file yet means no history, so the result is an empty list rather than null.
        if (!file.exists()) {
            return list;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Matches on the tag name alone, so nesting is not checked; a missing attribute
                // comes back as null in its slot.
                if (type == XmlPullParser.START_TAG && "device".equals(parser.getName())) {
                    list.add(new String[]{parser.getAttributeValue(null, "address"), parser.getAttributeValue(null, "name")});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveXmlList(List<String[]> list) {
        // Opening a FileOutputStream truncates the file, so the list passed in replaces every
        // stored entry.
        try (FileOutputStream out = new FileOutputStream(getFile())) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "devices");
            for (String[] item : list) {
                serializer.startTag(null, "device");
                serializer.attribute(null, "address", item[0]);
                // A null name is written as an empty string, so it reads back as "" rather than
                // null.
                serializer.attribute(null, "name", item[1] == null ? "" : item[1]);
                serializer.endTag(null, "device");
            }
            serializer.endTag(null, "devices");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
