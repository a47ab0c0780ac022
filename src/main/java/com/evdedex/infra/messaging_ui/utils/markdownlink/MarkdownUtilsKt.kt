/*
 * Turns every #md#[text](link)#/md# span in a string into an HTML anchor, with the link as its
 * href and the text as its body.
 */
package com.evdedex.infra.messaging_ui.utils.markdownlink

import java.util.regex.Matcher
import java.util.regex.Pattern

private const val MARKDOWN_REGEX = "#md#\\[(?<text>[^\\]]+)\\]\\((?<link>[^\\)]+)\\)#/md#"
private const val HTML_LINK_FORMAT = "<a href=\"%s\">%s</a>"

internal fun String.convertMarkdownToHTML(): String {
    var htmlResult = this
    val pat: Pattern = Pattern.compile(MARKDOWN_REGEX)
    val matcher: Matcher = pat.matcher(this)

    while (matcher.find()) {
        val text = matcher.group(1)
        val link = matcher.group(2)
        val htmlLink = HTML_LINK_FORMAT.format(link, text)
        // Matches are found in the original string, so identical spans are each replaced once,
        // earliest first.
        htmlResult = htmlResult.replaceFirst(matcher.group(0)!!, htmlLink)
    }

    return htmlResult
}
