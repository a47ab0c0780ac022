/*
 * newInstance stores the URL in the fragment's arguments; onCreateView later reads it back and
 * builds a WebView that runs JavaScript and loads that URL.
 */
package com.evdedex.infra.messaging_ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/** Shows the co-browse session's page, in a WebView. */
class CobrowseFragment : Fragment() {
    companion object {
        /**
         * The argument key under which newInstance stores the URL and onCreateView reads it.
         */
        private const val KEY_URL = "cobrowse.url"

        @JvmStatic
        fun newInstance(url: String, dialogId: String, brandId: String, isVideoCall: Boolean): Fragment =
            CobrowseFragment().apply { arguments = bundleOf(KEY_URL to url) }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            settings.javaScriptEnabled = true
            // Links the page follows stay in the session.
            webViewClient = WebViewClient()
            // requireArguments throws when the fragment was not made by newInstance, and !! throws
            // when the URL is missing, so a fragment built directly fails here.
            loadUrl(requireArguments().getString(KEY_URL)!!)
        }
}
