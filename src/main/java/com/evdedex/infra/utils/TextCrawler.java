/*
 * Builds a link preview from free text by finding a web URL in it, downloading that page and
 * pulling a title, description, site name and image out of its head section. makePreview hands the
 * text to a GetCode task, which runs parseHtml on a shared thread pool and then posts the filled
 * SourceContent to the callback on the main thread. parseHtml calls prepareLink to pick the URL,
 * openConnectionWithAdvancedRedirects to follow redirects by hand, and getMetaTags with the regex
 * helpers to read the markup. The instance fields mSourceContent, mCallback and hc are shared
 * between these steps, so one instance serves a single preview.
 */
package com.evdedex.infra.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdedex.infra.R;
import com.evdedex.infra.configuration.Configuration;
import com.evdedex.infra.errors.ErrorCode;
import com.evdedex.infra.log.LPLog;
import com.evdedex.infra.utils.patterns.PatternsCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCrawler {
    private static final String TAG = "TextCrawler";

    private static final String WWW_SUBDOMAIN = "www.";
    private static final String HTTPS_PROTOCOL = "https://";
    private static final String HTTP_PROTOCOL = "http://";
    private static final String HTTP_PROTOCOL_SHORT = "http";
    /**
     * These patterns are case-sensitive and use '.', which does not match line breaks; they still
     * work across source lines because parseHtml joins the page without line terminators and
     * collapses whitespace before matching.
     */
    private static final String SCRIPT_PATTERN = "<script(.*?)>(.*?)</script>";
    private static final String TITLE_PATTERN = "<title(.*?)>(.*?)</title>";
    private static final String METATAG_PATTERN = "<meta(.*?)>";
    private static final String METATAG_CONTENT_PATTERN = "content=\"(.*?)\"";
    private static final String KEY_HTML_TAG_TITLE = "title";
    private static final String KEY_HTML_TAG_IMAGE = "image";
    private static final String KEY_HTML_TAG_DESCRIPTION = "description";
    private static final String KEY_HTML_TAG_SITE_NAME = "site_name";
    private static final String KEY_HTML_TAG_URL = "url";
    private static final String KEY_HTML_TAG_HEAD_OPEN = "<head>";
    private static final String KEY_HTML_TAG_HEAD_CLOSE = "</head>";
    private static final String KEY_EMPTY = "";

    /**
     * Both limits are set on every connection, so each redirect hop gets its own 1500 ms connect
     * and 5000 ms read allowance.
     */
    private static final int READ_TIMEOUT_IN_MILLI = 5000;
    private static final int CONNECT_TIMEOUT_IN_MILLI = 1500;

    /**
     * Written on a pool thread by parseHtml and read on the main thread by onPostExecute, which
     * runs only after parseHtml has returned.
     */
    private SourceContent mSourceContent;
    private LinkPreviewCallback mCallback;

    private GetCode mGetCode;
    /**
     * Static, so all instances share one pool with as many threads as there are processors;
     * further previews wait in its queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    private static Handler sUIHandler;

    public TextCrawler() {
    }

    private static synchronized Handler getHandler() {// Lazily create the Handler as it's only needed if this method is called
        if (sUIHandler == null) {
            // Explicitly specify that the Handler callback must be run on the main thread
            sUIHandler = new Handler(Looper.getMainLooper());
        }

        return sUIHandler;
    }

    /**
     * Works once per instance: after a non-null callback has been stored, every later call logs a
     * warning and returns without starting a task.
     */
    public void makePreview(LinkPreviewCallback callback, String url) {
        LPLog.INSTANCE.d(TAG, "makePreview. callback = " + callback + " url = " + url);
        if (mCallback != null) {
            LPLog.INSTANCE.w(TAG, "makePreview(...) canceled. Make sure You recreated a new TextCrawler object before invoke this method");
            return;
        }
        mCallback = callback;
        mSourceContent = new SourceContent();
        if (mGetCode != null) {
            mGetCode = null;
        }
        mGetCode = new GetCode(callback);
        mGetCode.execute(url);
    }

    public static String prepareLink(String text) {

        if (text == null) {
            LPLog.INSTANCE.w(TAG, "matches: given text is null");
            return null;
        }

        String returnUrl = null;
        String escapePatterns = text.replaceAll("\u200B", "");
        escapePatterns = escapePatterns.replaceAll("\u200C", "");
        escapePatterns = escapePatterns.replaceAll("\u200C", "");
        escapePatterns = escapePatterns.replaceAll("\uFEFF", "");

        // E-mail addresses are cut out first so that their domain part is not taken as a web URL.
        String urlWithoutEmail = PatternsCompat.EMAIL_ADDRESS.matcher(escapePatterns).replaceAll("");

        // Zero width space, zero width non joiner and zero width no-break space
        // were removed above; e-mail addresses were dropped before matching web URLs
        Matcher m1 = PatternsCompat.AUTOLINK_WEB_URL.matcher(urlWithoutEmail);
        // returnUrl is overwritten on every match, so the last URL in the text wins.
        while (m1.find()) {
            String url = m1.group();
            if (!(url.toLowerCase().startsWith(HTTP_PROTOCOL) || url.toLowerCase().startsWith(HTTPS_PROTOCOL))) {
                if (!url.toLowerCase().startsWith(WWW_SUBDOMAIN)) {
                    url = WWW_SUBDOMAIN + url;
                }
                url = HTTPS_PROTOCOL + url;
            }
            try {
                URL finalUrl = new URL(url);
                LPLog.INSTANCE.i(TAG, "Returned URL: " + finalUrl);
                returnUrl = finalUrl.toString();
            } catch (Exception e) {
                LPLog.INSTANCE.e(TAG, ErrorCode.ERR_00000015, "ERROR", e);
            }
        }
        return returnUrl;
    }

    /**
     * Opens an HTTP(s) connection with advanced redirect handling
     *
     * @return Stream containing the contents of the requested resource
     */
    private BufferedReader openConnectionWithAdvancedRedirects() throws IOException {
        // Starts from the URL that parseHtml stored; redirect targets live only in the local
        // resourceURL, so the stored final URL stays the prepared request URL.
        String resourceURL = mSourceContent.getFinalUrl();

        // we will keep track of the different URLs and throw if we get into a redirect loop
        Map<String, Integer> redirections = new HashMap<>();

        while (true) {
            int currentCount;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Both branches do the same thing: increment this URL's visit count, starting at
                // 1, and keep the new count in currentCount.
                currentCount = redirections.compute(resourceURL, (key, currentValue) -> (currentValue == null) ? 1 : (currentValue + 1));
            } else {
                if (redirections.containsKey(resourceURL)) {
                    Integer value = redirections.get(resourceURL);
                    redirections.remove(resourceURL);
                    currentCount = value + 1;
                    redirections.put(resourceURL, currentCount);
                } else {
                    redirections.put(resourceURL, 1);
                    currentCount = 1;
                }
            }

            // loop detected
            if (currentCount > 3) {
                throw new IOException("Stuck in redirect loop");
            }

            // Kept in the field so that parseHtml's finally block can disconnect whichever
            // connection was opened last, including when an exception is thrown here.
            hc = (HttpURLConnection) new URL(resourceURL).openConnection();
            hc.setConnectTimeout(CONNECT_TIMEOUT_IN_MILLI);
            hc.setReadTimeout(READ_TIMEOUT_IN_MILLI);
            hc.addRequestProperty("Connection", "keep-alive");
            hc.addRequestProperty("User-Agent", System.getProperty("http.agent"));
            hc.addRequestProperty("Accept-Language", Locale.getDefault().getLanguage());

            // we will handle the redirects in this method
            hc.setInstanceFollowRedirects(false);

            // Reading the response code sends the request; only 301, 302 and 303 are treated as
            // redirects, and any other code, error codes included, reaches the default branch.
            switch (hc.getResponseCode()) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    // The target is used as sent; a redirect without one is read as the page.
                    String location = hc.getHeaderField("Location");
                    if (location != null) {
                        URL base = new URL(resourceURL);

                        URL next = new URL(base, location);

                        resourceURL = next.toExternalForm();
                        LPLog.INSTANCE.d(TAG, "moving to " + location);
                        hc.disconnect();
                        // This break leaves only the switch, so the while loop runs again with the
                        // new URL.
                        break;
                    }

                default:
                    LPLog.INSTANCE.d(TAG, "response code: " + hc.getResponseCode());
                    String charset = getCharsetEncoding(hc.getContentType());
                    // The reader decodes with the charset from Content-Type; the caller owns it
                    // and must close it.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(hc.getInputStream(), charset));
                    return reader;
            }
        }
    }

    /**
     * Fills mSourceContent for the text in params[0]. If no URL is found, the final URL is set to
     * empty and no request is made; otherwise any failure while fetching or parsing marks the
     * content unsuccessful and clears its URL and HTML.
     */
    public void parseHtml(String[] params) {
        String imageUrl;
        String requestUrl = TextCrawler.prepareLink(params[0]);
        if (mSourceContent == null)
            mSourceContent = new SourceContent();
        if (requestUrl == null || requestUrl.isEmpty()){
            mSourceContent.setFinalUrl("");
        } else {
            mSourceContent.setFinalUrl(extendedTrim(requestUrl));

            BufferedReader reader;
            StringBuilder stringBuilder = new StringBuilder();
            try {

                hc = null;
                long startTime = System.currentTimeMillis();
                reader = openConnectionWithAdvancedRedirects();
                String html;

                // readLine strips line terminators, so the lines are joined with nothing between
                // them.
                while ((html = reader.readLine()) != null) {
                    stringBuilder.append(html);
                }
                reader.close();

                LPLog.INSTANCE.d(TAG, "HttpURLConnection reading finished: " + mSourceContent.getFinalUrl()
                        + ". Execution time: " + (System.currentTimeMillis() - startTime) + " ms");

                if (TextUtils.isEmpty(stringBuilder)) {
                    throw new IOException("the url is empty");
                }
                // The search is case-sensitive and exact, so a page whose head tag is uppercase or
                // has attributes keeps its whole body.
                if (stringBuilder.indexOf(KEY_HTML_TAG_HEAD_OPEN) == -1) {
                    mSourceContent.setHtmlCode(extendedTrim(stringBuilder.toString()));
                } else {
                    // A head that is never closed runs to the end of the page.
                    int headClose = stringBuilder.lastIndexOf(KEY_HTML_TAG_HEAD_CLOSE);
                    // The slice runs from the first "<head>" to the end of the last "</head>",
                    // inclusive; for "x<head>y</head>z" it keeps "<head>y</head>".
                    mSourceContent.setHtmlCode(extendedTrim(
                            stringBuilder.substring(
                                    stringBuilder.indexOf(KEY_HTML_TAG_HEAD_OPEN),
                                    headClose == -1 ? stringBuilder.length() : headClose + KEY_HTML_TAG_HEAD_CLOSE.length()
                            )
                    ));
                }

                // getMetaTags seeds every key with an empty string, so the title, description and
                // site name taken from this map are never null.
                HashMap<String, String> metaTags = getMetaTags(mSourceContent.getHtmlCode());
                mSourceContent.setMetaTags(metaTags);
                mSourceContent.setTitle(metaTags.get(KEY_HTML_TAG_TITLE));
                mSourceContent.setDescription(metaTags.get(KEY_HTML_TAG_DESCRIPTION));
                mSourceContent.setSiteName(metaTags.get(KEY_HTML_TAG_SITE_NAME));

                if (mSourceContent.getTitle().equals(KEY_EMPTY)) {
                    // Group 2 is the text between the opening title tag and "</title>"; it is used
                    // only when no meta tag supplied a title.
                    String matchedTitle = pregMatch(mSourceContent.getHtmlCode(), TITLE_PATTERN, 2);
                    if (!matchedTitle.equals(KEY_EMPTY)) {
                        mSourceContent.setTitle(matchedTitle);
                    }
                }

                // Clean the content from javascript
                mSourceContent.setDescription(mSourceContent.getDescription().replaceAll(SCRIPT_PATTERN, ""));

                // Get image
                imageUrl = metaTags.get(KEY_HTML_TAG_IMAGE);
                if (imageUrl != null && !imageUrl.equals(KEY_EMPTY)) {

                    String imageFullPath = metaTags.get(KEY_HTML_TAG_IMAGE);

                    // Any value containing "http" is taken as absolute; anything else, such as
                    // "/img/a.png", is resolved against the final URL.
                    if (imageFullPath != null && !imageFullPath.contains("http")) {
                        imageFullPath = new URL(new URL(mSourceContent.getFinalUrl()), imageFullPath).toString();
                    }
                    mSourceContent.setImages(imageFullPath);
                }

                mSourceContent.setSuccess(true);

                LPLog.INSTANCE.d(TAG, "mSourceContent. inited.");
            } catch (Exception e) {
                mSourceContent.setSuccess(false);
                mSourceContent.setUrl(KEY_EMPTY);
                mSourceContent.setHtmlCode(KEY_EMPTY);
                LPLog.INSTANCE.w(TAG, "url error: " + e.getMessage(), e);
            } finally {
                // hc is reset to null before connecting, so this disconnects only a connection
                // opened during this call.
                if (hc != null) {
                    hc.disconnect();
                }
            }
        }

        // Skipped when no URL was prepared, leaving the URL and canonical URL unset.
        if (!TextUtils.isEmpty(mSourceContent.getFinalUrl())) {
            String[] urlParts = mSourceContent.getFinalUrl().split("&");
            mSourceContent.setUrl(urlParts[0]);
            mSourceContent.setCanonicalUrl(canonicalPage(mSourceContent.getFinalUrl()));
            mSourceContent.setDescription(mSourceContent.getDescription());
            mSourceContent.setSiteName(mSourceContent.getSiteName());
        }
    }

    /**
     * Returns the value after "charset=" from a Content-Type header: "text/html;
     * charset=ISO-8859-1" gives "ISO-8859-1". If several parameters name a charset, the last one
     * wins; a missing header or charset falls back to UTF-8.
     */
    private String getCharsetEncoding(String contentType) {
        String charset = "";
        if (!TextUtils.isEmpty(contentType)) {
            String[] values = contentType.split(";");
            for (String value : values) {
                value = value.trim();
                if (value.toLowerCase().startsWith("charset=")) {
                    charset = value.substring("charset=".length());
                }
            }
        }
        if ("".equals(charset)) {
            charset = "UTF-8";
        }
        return charset;
    }

    /**
     * Current connection, shared by openConnectionWithAdvancedRedirects and the cleanup in
     * parseHtml.
     */
    private HttpURLConnection hc;

    /**
     * The constructor stores the callback in the outer mCallback, so onPostExecute reports to that
     * field rather than to a copy.
     */
    private class GetCode {
        public GetCode(LinkPreviewCallback callback) {
            mCallback = callback;
        }

        public void execute(String... params) {
            executorService.execute(() -> {
                doInBackground(params);
                // Posted only after parseHtml returns, so the callback always sees the finished
                // SourceContent on the main thread.
                getHandler().post(this::onPostExecute);

            });
        }

        private void onPostExecute() {
            LPLog.INSTANCE.d(TAG, "onPostExecute " + this + " mSourceContent " + mSourceContent);
            if (mCallback != null) {
                mCallback.onPos(mSourceContent, isNull());
            }
        }

        private void doInBackground(String... params) {
            LPLog.INSTANCE.d(TAG, "doInBackground " + this + " params = " + Arrays.toString(params));
            parseHtml(params);
        }

        /**
         * True only when the fetch failed and the stored HTML trims to empty; a successful parse
         * always gives false.
         */
        private boolean isNull() {
            return !(mSourceContent.isSuccess() || !extendedTrim(mSourceContent.getHtmlCode()).equals(KEY_EMPTY));
        }
    }

    private String canonicalPage(String url) {
        if (url.startsWith(HTTP_PROTOCOL))
            url = url.substring(HTTP_PROTOCOL.length());
        else if (url.startsWith(HTTPS_PROTOCOL))
            url = url.substring(HTTPS_PROTOCOL.length());
        String normalizedUrl = "";
        for (int i = 0, length = url.length(); i < length; i++) {
            if (url.charAt(i) != '/')
                normalizedUrl += url.charAt(i);
            else
                break;
        }
        return normalizedUrl;
    }

    /**
     * Maps title, description, image, site name and url to the last non-empty content found for
     * each in document order, or to an empty string. Open Graph property tags are always read;
     * plain name and itemprop tags only when the configuration flag is set.
     */
    private HashMap<String, String> getMetaTags(String html) {
        HashMap<String, String> metaTags = new HashMap<>();
        metaTags.put(KEY_HTML_TAG_URL, KEY_EMPTY);
        metaTags.put(KEY_HTML_TAG_TITLE, KEY_EMPTY);
        metaTags.put(KEY_HTML_TAG_DESCRIPTION, KEY_EMPTY);
        metaTags.put(KEY_HTML_TAG_IMAGE, KEY_EMPTY);
        metaTags.put(KEY_HTML_TAG_SITE_NAME, KEY_EMPTY);
        List<String> metaTagsList = pregMatchMetaTagPattern(html);

        for (String metaTag : metaTagsList) {

            // Match attributes case-insensitively but keep the original content
            String lowerCaseMetaTag = metaTag.toLowerCase();

            // When both a name tag and an og tag exist for one key, whichever appears later in the
            // page is kept.
            if (Configuration.getBoolean(R.bool.link_preview_to_use_more_than_og_tags)) {
                // <meta name="url" content="......">
                if (lowerCaseMetaTag.contains("name=\"url\"") || lowerCaseMetaTag.contains("name='url'")) {
                    updateMetaTag(metaTags, KEY_HTML_TAG_URL, separateMetaTagsContent(metaTag));
                }
                // <meta name="title" content="......">
                else if (lowerCaseMetaTag.contains("name=\"title\"") || lowerCaseMetaTag.contains("name='title'")) {
                    updateMetaTag(metaTags, KEY_HTML_TAG_TITLE, separateMetaTagsContent(metaTag));
                }
                // <meta name="description" content="......">
                else if (lowerCaseMetaTag.contains("name=\"description\"") || lowerCaseMetaTag.contains("name='description'")) {
                    updateMetaTag(metaTags, KEY_HTML_TAG_DESCRIPTION, separateMetaTagsContent(metaTag));
                }
                // <meta name="image" content="......">
                // '<meta content="....." itemProp="image">
                else if (lowerCaseMetaTag.contains("name=\"image\"") || lowerCaseMetaTag.contains("name='image'") || lowerCaseMetaTag.contains("itemprop=\"image\"")) {
                    updateMetaTag(metaTags, KEY_HTML_TAG_IMAGE, separateMetaTagsContent(metaTag));
                }
                // <meta name="site_name" content="......">
                else if (lowerCaseMetaTag.contains("name=\"site_name\"") || lowerCaseMetaTag.contains("name='site_name'")) {
                    updateMetaTag(metaTags, KEY_HTML_TAG_SITE_NAME, separateMetaTagsContent(metaTag));
                }
            }

            // <meta property="og:url" content="......." />
            if (lowerCaseMetaTag.contains("property=\"og:url\"") || lowerCaseMetaTag.contains("property='og:url'")) {
                updateMetaTag(metaTags, KEY_HTML_TAG_URL, separateMetaTagsContent(metaTag));
            }
            // <meta property="og:title" content="......" />
            else if (lowerCaseMetaTag.contains("property=\"og:title\"") || lowerCaseMetaTag.contains("property='og:title'")) {
                updateMetaTag(metaTags, KEY_HTML_TAG_TITLE, separateMetaTagsContent(metaTag));
            }
            // <meta property="og:description" content="......" />
            else if (lowerCaseMetaTag.contains("property=\"og:description\"") || lowerCaseMetaTag.contains("property='og:description'")) {
                updateMetaTag(metaTags, KEY_HTML_TAG_DESCRIPTION, separateMetaTagsContent(metaTag));
            }
            // <meta property="og:image" content="......" />
            else if (lowerCaseMetaTag.contains("property=\"og:image\"") || lowerCaseMetaTag.contains("property='og:image'")) {
                updateMetaTag(metaTags, KEY_HTML_TAG_IMAGE, separateMetaTagsContent(metaTag));
            }
            // <meta property="og:site_name" content="......" />
            else if (lowerCaseMetaTag.contains("property=\"og:site_name\"") || lowerCaseMetaTag.contains("property='og:site_name'")) {
                updateMetaTag(metaTags, KEY_HTML_TAG_SITE_NAME, separateMetaTagsContent(metaTag));
            }
        }
        return metaTags;
    }

    /**
     * Empty or missing content never overwrites a value found earlier.
     */
    private void updateMetaTag(HashMap<String, String> metaTags, String key, String content) {
        if (content != null && content.length() > 0) {
            metaTags.put(key, content);
        }
    }

    /**
     * Only double-quoted content attributes are read; a single-quoted one yields an empty string,
     * which updateMetaTag ignores.
     */
    private String separateMetaTagsContent(String metaTag) {
        return pregMatch(metaTag, METATAG_CONTENT_PATTERN, 1);
    }

    /**
     * Collapses every run of whitespace, line breaks included, into one space and trims the ends;
     * null or empty input gives an empty string.
     */
    private String extendedTrim(String dirty) {
        String result = KEY_EMPTY;
        if (TextUtils.isEmpty(dirty)) {
            return result;
        } else {
            result = dirty.replaceAll("\\s+", " ");
            result = result.replace("\n", " ");
            result = result.replace("\r", " ");
            return result.trim();
        }
    }

    public SourceContent getSourceContent() {
        return this.mSourceContent;
    }

    /**
     * Uses the first match only and returns the requested group trimmed with extendedTrim, or an
     * empty string when nothing matches.
     */
    private String pregMatch(String content, String pattern, int index) {
        String result = KEY_EMPTY;
        Pattern pregPattern = Pattern.compile(pattern);
        Matcher pregMatcher = pregPattern.matcher(content);

        if (pregMatcher.find()) {
            result = extendedTrim(pregMatcher.group(index));
        }
        return result;
    }

    /**
     * Collects the attribute text of each meta tag, from after "<meta" up to the first '>', with
     * whitespace collapsed.
     */
    private List<String> pregMatchMetaTagPattern(String content) {
        List<String> mathces = new ArrayList<>();
        Pattern pattern = Pattern.compile(METATAG_PATTERN);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            mathces.add(extendedTrim(matcher.group(1)));
        }
        return mathces;
    }
}
