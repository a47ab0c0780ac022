/*
 * Hosts a voice or video cobrowse session in a CobrowseFragment built from intent extras, and
 * collapses into picture-in-picture when the user leaves, presses back or taps up. The activity
 * finishes when picture-in-picture is not possible, when it stops while in picture-in-picture, or
 * when the "action.close_silently" broadcast arrives. currentDialogId is the shared state: it
 * filters repeated intents and is required to build picture-in-picture params, so a null id means
 * every collapse attempt finishes instead. The PiP listener and the close receiver are registered
 * in onCreate and released in onDestroy, which also clears the brand's active flag in
 * CoBrowseManager.
 */
package com.evdedex.infra.messaging_ui.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.messaging_ui.R
import com.evdedex.infra.messaging_ui.fragment.CobrowseFragment
import com.evdedex.infra.messaging_ui.utils.cobrowse.CobrowseUtils.addCobrowseActions
import com.evdedex.messaging.MessagingFactory
import com.evdedex.messaging.background.CoBrowseManager
import kotlin.jvm.JvmStatic

@TargetApi(Build.VERSION_CODES.P)
class CobrowseActivity : AppCompatActivity(), Consumer<PictureInPictureModeChangedInfo> {
    companion object {
        private const val TAG = "CobrowseActivity"
        private const val KEY_URL = "cobrowse.url"
        private const val KEY_DIALOG_ID = "cobrowse.dialog_id"
        private const val KEY_BRAND_ID = "cobrowse.brand_id"
        private const val KEY_IS_VIDEO_CALL = "cobrowse.is_video"

        // Should be between 1:1 and 2.39:1
        private const val ASPECT_RATIO_HEIGHT = 100
        /**
         * Width over height gives 150:100, i.e. 1.5:1, passed as Rational(width, height) in
         * generatePictureInPictureParams.
         */
        private const val ASPECT_RATIO_WIDTH = 150

        /**
         * showCobrowseFragment needs all three string extras; if any is missing, no fragment is
         * shown.
         */
        @JvmStatic
        fun Activity.newIntent(url: String, dialogId: String, brandId: String, isVideoCall: Boolean): Intent =
            Intent(this, CobrowseActivity::class.java)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_DIALOG_ID, dialogId)
                .putExtra(KEY_BRAND_ID, brandId)
                .putExtra(KEY_IS_VIDEO_CALL, isVideoCall)
    }

    private var currentDialogId: String? = null
    /**
     * Kept so onDestroy can unregister it; it stays null if registration threw.
     */
    private var closeEventBroadcastReceiver: BroadcastReceiver? = null
    private var isVideoCall : Boolean = false

    @SuppressLint("RestrictedApi", "UnspecifiedRegisterReceiverFlag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before layout so mode changes always toggle the action bar; removed again in
        // onDestroy.
        addOnPictureInPictureModeChangedListener(this)
        setContentView(R.layout.lpmessaging_ui_activity_cobrowse)
        isVideoCall = intent.getBooleanExtra(KEY_IS_VIDEO_CALL, false)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        // Track the active dialogId so a new intent for the same dialog is ignored
        currentDialogId = intent.getStringExtra(KEY_DIALOG_ID)
        // Runs only on fresh creation; after recreation the fragment manager restores the existing
        // fragment, and moveToForeground is not repeated.
        if (savedInstanceState == null) {
            showCobrowseFragment(intent)
            moveToForeground(intent)
        }

        setToolbarTitle(isVideoCall)

        // The elvis keeps an already registered receiver, and runCatching turns a registration
        // failure into null rather than a crash.
        closeEventBroadcastReceiver = closeEventBroadcastReceiver ?: runCatching {
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    finishAndRemoveTask()
                }
            }.also { closeReceiver ->
                IntentFilter("action.close_silently").apply {
                    // On O and above the not-exported flag limits the receiver to broadcasts from
                    // this app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        registerReceiver(closeReceiver, this, Context.RECEIVER_NOT_EXPORTED)
                    } else {
                        registerReceiver(closeReceiver, this)
                    }
                }
            }
        }.getOrNull()

        addOnBackPressedCallback()
    }

    /**
     * A missing or unchanged dialog id is ignored; a new one replaces the fragment and the stored
     * intent, so onDestroy later reads the new brand id.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val dialogId = intent?.getStringExtra(KEY_DIALOG_ID)
        if (intent != null && dialogId != null && dialogId != currentDialogId) {
            currentDialogId = dialogId
            setIntent(intent)
            showCobrowseFragment(intent)
        }
    }

    override fun onStop() {
        super.onStop()
        // Being stopped while in picture-in-picture, such as when that window is dismissed, ends
        // the task instead of leaving it in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        // Leaving the app collapses into picture-in-picture; if that fails, the session ends.
        if (!collapseToPictureInPictureMode()) {
            finishAndRemoveTask()
        }
    }

    override fun onDestroy() {
        // The field is cleared only when unregistering succeeds.
        closeEventBroadcastReceiver?.let { receiver ->
            runCatching { unregisterReceiver(receiver) }.onSuccess { closeEventBroadcastReceiver = null }
        }

        // Uses the current intent, which onNewIntent may have replaced, so the flag is cleared for
        // the latest brand.
        intent?.getStringExtra(KEY_BRAND_ID)?.let { brandId ->
            CoBrowseManager.instance.setIsCobrowseActive(brandId, false)
        }
        removeOnPictureInPictureModeChangedListener(this)

        super.onDestroy()
    }

    /**
     * Caps the actions addCobrowseActions may place on the picture-in-picture window.
     */
    override fun getMaxNumPictureInPictureActions() = 4

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow collapses first; otherwise it finishes and still lets the superclass
            // handle the item.
            if (collapseToPictureInPictureMode()) {
                return true
            }
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun accept(info: PictureInPictureModeChangedInfo?) {
        info?.let { changeActionBarVisibility(it.isInPictureInPictureMode) }
    }

    fun hideCobrowseScreen() {
        finishAndRemoveTask()
    }

    /**
     * Has an effect only on O and above while already in picture-in-picture; it rebuilds the
     * params so the actions reflect the voice state, and any failure is logged and swallowed.
     */
    fun changePipVoiceIcon(isVoiceEnabled: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode) {
            runCatching {
                currentDialogId?.let {
                    try {
                        setPictureInPictureParams(generatePictureInPictureParams(it, isVoiceEnabled))
                    } catch (e: Throwable) {
                        LPLog.d(TAG, "Failed to set picture in picture params", e)
                    }
                }
            }
        }
    }

    private fun addOnBackPressedCallback() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When collapsing fails, the callback disables itself and re-dispatches so the
                // default back handling finishes the activity; it stays disabled afterwards.
                if (!collapseToPictureInPictureMode()) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        }
        onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun generatePictureInPictureParams(dialogId: String, isVoiceEnabled: Boolean): PictureInPictureParams {
        val paramsBuilder = PictureInPictureParams.Builder()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            paramsBuilder.setSeamlessResizeEnabled(true)
        }

        return paramsBuilder
            .setAspectRatio(Rational(ASPECT_RATIO_WIDTH, ASPECT_RATIO_HEIGHT))
            .addCobrowseActions(
                context = this,
                dialogId = dialogId,
                isVideoCall = isVideoCall,
                isVoiceEnabled = isVoiceEnabled,
            )
            .build()
    }

    /**
     * Always false below O, so callers then finish instead of collapsing.
     */
    private fun collapseToPictureInPictureMode(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && enterPictureInPictureModeWithParams()

    /**
     * Every caller in this class uses the default, so entering picture-in-picture always shows the
     * voice-enabled actions until changePipVoiceIcon updates them.
     */
    private fun enterPictureInPictureModeWithParams(isVoiceEnabled: Boolean = true): Boolean {
        val dialogId = currentDialogId ?: return false
        val params = generatePictureInPictureParams(dialogId, isVoiceEnabled)
        return runCatching { enterPictureInPictureMode(params) }
            .getOrElse {
                LPLog.d(TAG, "Failed to enter picture in picture mode", it)
                false
            }
    }

    private fun showCobrowseFragment(intent: Intent) {
        // The fragment is built only when url, dialog id and brand id are all present, and the
        // brand is marked active before the fragment is swapped in.
        intent.getStringExtra(KEY_URL)?.let { url ->
            intent.getStringExtra(KEY_DIALOG_ID)?.let { dialogId ->
                intent.getStringExtra(KEY_BRAND_ID)?.let { brandId ->
                    val isVideoCall = intent.getBooleanExtra(KEY_IS_VIDEO_CALL, false)
                    CoBrowseManager.instance.setIsCobrowseActive(brandId, true)

                    val cobrowseFragment = CobrowseFragment.newInstance(url, dialogId, brandId, isVideoCall)
                    supportFragmentManager.beginTransaction().apply {
                        replace(R.id.lpmessaging_ui_cobrowse_fragment_container, cobrowseFragment, CobrowseFragment::class.java.simpleName)
                        commit()
                    }
                }
            }
        }
    }

    private fun changeActionBarVisibility(isInPictureInPictureMode: Boolean) {
        val actionBar = supportActionBar
        if (isInPictureInPictureMode) {
            actionBar?.hide()
        } else {
            actionBar?.show()
        }
    }

    /**
     * Does nothing unless the controller is initialized and both the brand's authentication params
     * and the conversation view params exist.
     */
    private fun moveToForeground(intent: Intent) {
        MessagingFactory.getInstance().controller
            .takeIf { it.isInitialized() }
            ?.let { controller ->
                val brandId = intent.getStringExtra(KEY_BRAND_ID) ?: return
                val lpAuthenticationParams = controller.mAccountsController.getLPAuthenticationParams(brandId) ?: return
                val lpConversationViewParams = controller.conversationViewParams ?: return
                controller.moveToForeground(brandId, lpAuthenticationParams, lpConversationViewParams)
            }
    }

    private fun setToolbarTitle(isVideoCall : Boolean) {
        // The heading depends on the video flag read in onCreate.
        title = getString(if (isVideoCall) R.string.video_cobrowseInvitationHeading else R.string.voice_cobrowseInvitationHeading)
    }
}
