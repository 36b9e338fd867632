// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

import java.io.EOFException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/** A message: its descriptor, its text data, read from a cursor, and its named properties. */
public class MQMessage extends MQMD {

    private StringBuilder data = new StringBuilder();
    private int cursor = 0;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public void writeString(String text) {
        data.append(text);
    }

    public String readString(int length) throws EOFException {
        if (cursor + length > data.length()) {
            throw new EOFException();
        }
        cursor += length;
        return data.substring(cursor - length, cursor);
    }

    /** The length of the data not read yet. */
    public int getDataLength() {
        return data.length() - cursor;
    }

    public String getStringProperty(String name) throws MQException {
        if (!properties.containsKey(name)) {
            throw new MQException(2471); // MQRC_PROPERTY_NOT_AVAILABLE
        }
        return properties.get(name);
    }

    public void setStringProperty(String name, String value) {
        properties.put(name, value);
    }

    /** The names that match the filter: an exact name, or a prefix followed by "%". */
    public Enumeration<String> getPropertyNames(String filter) {
        Vector<String> names = new Vector<String>();
        for (String name : properties.keySet()) {
            if (filter.endsWith("%") ? name.startsWith(filter.substring(0, filter.length() - 1)) : name.equals(filter)) {
                names.add(name);
            }
        }
        return names.elements();
    }

    void copyTo(MQMessage target) {
        target.report = report;
        target.messageType = messageType;
        target.expiry = expiry;
        target.feedback = feedback;
        target.characterSet = characterSet;
        target.format = format;
        target.persistence = persistence;
        target.messageId = messageId.clone();
        target.correlationId = correlationId.clone();
        target.replyToQueueName = replyToQueueName;
        target.userId = userId;
        target.putDateTime = putDateTime;
        target.data = new StringBuilder(data);
        target.cursor = 0;
        target.properties.clear();
        target.properties.putAll(properties);
    }
}
