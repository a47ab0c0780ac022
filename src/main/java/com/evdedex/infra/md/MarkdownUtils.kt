/*
 * Rewrites every `#md#[text](link)#/md#` marker in a string into an HTML anchor, either wrapped in
 * a font tag with a given color or plain. Both extensions scan with the same pattern and splice
 * each match's replacement into a working copy. Neither the text nor the link may contain `#md` or
 * `#/md`.
 */
@file:JvmName("MarkdownUtils")

package com.evdedex.infra.md

import java.util.regex.Pattern

private const val MARKDOWN_REGEX = "#md#\\[(?<text>(?:(?!#/?md).)+)\\]\\((?<link>(?:(?!#/?md).)+)\\)#/md#"
private const val HTML_LINK_FORMAT = "<font color=\"%s\"><a href=\"%s\">%s</a></font>"
private const val HTML_LINK_FORMAT_NO_COLOR = "<a href=\"%s\">%s</a>"

fun String.convertMarkdownToHTML(color: Int): String {
    val pattern = Pattern.compile(MARKDOWN_REGEX)
    var result = this
    val matcher = pattern.matcher(result)
    // Masking drops the alpha byte so only RGB is formatted, e.g. 0xFF00FF00 becomes "#00FF00".
    val hexColor = String.format("#%06X", 0xFFFFFF and color)

    while (matcher.find()) {
        val linkText = matcher.group(1)
        val linkUrl = matcher.group(2)
        val htmlString = String.format(HTML_LINK_FORMAT, hexColor, linkUrl, linkText)
        result = result.replaceFirst(matcher.group(0), htmlString)
    }
    return result
}

fun String.markdownToHtml(): String {
    val pattern = Pattern.compile(MARKDOWN_REGEX)
    var result = this
    val matcher = pattern.matcher(result)

    while (matcher.find()) {
        val linkText = matcher.group(1)
        val linkUrl = matcher.group(2)
        val htmlString = String.format(HTML_LINK_FORMAT_NO_COLOR, linkUrl, linkText)
        result = result.replaceFirst(matcher.group(0), htmlString)
    }
    return result
}
