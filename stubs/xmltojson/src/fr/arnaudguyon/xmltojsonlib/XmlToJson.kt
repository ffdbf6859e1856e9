// Stand-in for XmlToJson (fr.arnaudguyon.xmltojsonlib), which is not served to this build: a small
// XML -> JSON converter. Each element becomes a key named by its tag, prefix kept ("yt:videoId"). An
// element with neither attributes nor child elements becomes its text, kept as a string. Any other
// element becomes an object: attributes as keys, child elements as keys (repeated siblings as one
// array), and its text, if any, under "content".
package fr.arnaudguyon.xmltojsonlib

import android.util.Xml
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.StringReader

class XmlToJson private constructor(private val json: JSONObject) {

    override fun toString(): String = json.toString()

    class Builder(private val xml: String) {

        /** Throws IllegalArgumentException when the text is not well-formed XML. */
        fun build(): XmlToJson {
            val parser = Xml.newPullParser()
            try {
                // Names keep their prefixes ("yt:videoId"); namespace declarations read as attributes.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                parser.setInput(StringReader(xml))
                val root = JSONObject()
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType == XmlPullParser.START_TAG) {
                        val name = parser.name
                        root.put(name, readElement(parser))
                    }
                }
                return XmlToJson(root)
            } catch (e: XmlPullParserException) {
                throw IllegalArgumentException("Not well-formed XML", e)
            }
        }

        /** Reads the element the parser stands on, up to its end tag. */
        private fun readElement(parser: XmlPullParser): Any {
            val attributes = LinkedHashMap<String, String>()
            for (i in 0 until parser.attributeCount) {
                attributes[parser.getAttributeName(i)] = parser.getAttributeValue(i)
            }
            val children = LinkedHashMap<String, MutableList<Any>>()
            val text = StringBuilder()
            while (true) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> {
                        val name = parser.name
                        children.getOrPut(name) { ArrayList() }.add(readElement(parser))
                    }
                    XmlPullParser.TEXT -> text.append(parser.text)
                    XmlPullParser.END_TAG -> break
                    XmlPullParser.END_DOCUMENT -> throw XmlPullParserException("Unexpected end of document")
                }
            }
            val content = text.toString().trim()
            if (attributes.isEmpty() && children.isEmpty()) return content
            val element = JSONObject()
            for ((name, value) in attributes) element.put(name, value)
            for ((name, values) in children) {
                element.put(name, if (values.size == 1) values[0] else JSONArray(values))
            }
            if (content.isNotEmpty()) element.put("content", content)
            return element
        }
    }
}
