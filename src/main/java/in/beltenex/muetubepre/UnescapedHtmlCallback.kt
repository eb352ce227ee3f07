package `in`.beltenex.muetubepre

import android.webkit.ValueCallback
import org.apache.commons.text.StringEscapeUtils

/**
 * Inputs shorter than three characters, such as an empty quoted string, are ignored and nothing is
 * saved.
 */
internal val unescapedHtmlCallback = ValueCallback<String> { html ->
    if (html.length >= 3) {
        // strip the quotes around the returned JavaScript string
        val unescapedHtml = StringEscapeUtils.unescapeJava(html.substring(1, html.length - 1))
        App.saveMainDomain(unescapedHtml)
    }
}
