/*
 * addCobrowseActions fills a picture-in-picture builder with two RemoteActions built by action: a
 * voice toggle and a close. Each action wraps a broadcast intent, limited to this app's package
 * and carrying the dialog id, in a PendingIntent. The voice intent carries the state to switch to,
 * which is the negation of the current one. Because the title, colour and extra are fixed when an
 * action is built, the actions have to be built again whenever the voice state changes.
 */
package com.evdedex.infra.messaging_ui.utils.cobrowse

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.RequiresApi
import com.evdedex.infra.messaging_ui.R

/**
 * The co-browse screen's picture-in-picture actions. Each sends a broadcast, within the app, that
 * names the dialog: the voice action asks to mute or unmute the call, the close action is the
 * "action.close_silently" that closes the co-browse screen.
 */
@RequiresApi(Build.VERSION_CODES.O)
object CobrowseUtils {
    const val ACTION_VOICE = "action.cobrowse_voice"
    const val ACTION_CLOSE = "action.close_silently"
    /**
     * Both intents carry the dialog id under this key; action adds it.
     */
    const val EXTRA_DIALOG_ID = "cobrowse.dialog_id"
    /**
     * Holds the requested state, not the current one: while voice is on, the action sends false.
     */
    const val EXTRA_VOICE_ENABLED = "cobrowse.voice_enabled"

    fun PictureInPictureParams.Builder.addCobrowseActions(
        context: Context,
        dialogId: String,
        isVideoCall: Boolean,
        isVoiceEnabled: Boolean
    ): PictureInPictureParams.Builder {
        // The call kind, video or voice, goes into each action's content description after its
        // title.
        val call = context.getString(
            if (isVideoCall) R.string.video_cobrowseInvitationHeading else R.string.voice_cobrowseInvitationHeading
        )
        // The title names what a tap does: mute while voice is on, unmute while it is off.
        val voice = if (isVoiceEnabled) R.string.lpmessaging_ui_cobrowse_mute else R.string.lpmessaging_ui_cobrowse_unmute
        return setActions(
            listOf(
                // Green while the call's voice is on, grey while it is off.
                action(
                    context, 0, Intent(ACTION_VOICE).putExtra(EXTRA_VOICE_ENABLED, !isVoiceEnabled), dialogId,
                    context.getString(voice), call, if (isVoiceEnabled) 0xFF2E7D32.toInt() else 0xFF757575.toInt()
                ),
                action(
                    context, 1, Intent(ACTION_CLOSE), dialogId,
                    context.getString(R.string.lpmessaging_ui_cobrowse_close), call, 0xFFC62828.toInt()
                )
            )
        )
    }

    private fun action(
        context: Context,
        requestCode: Int,
        intent: Intent,
        dialogId: String,
        title: String,
        call: String,
        color: Int
    ): RemoteAction {
        // setPackage limits delivery to this app's own receivers, and adding the dialog id here
        // spares each caller from doing it.
        intent.setPackage(context.packageName).putExtra(EXTRA_DIALOG_ID, dialogId)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // rebuilt action sends the latest voice state and dialog id; FLAG_IMMUTABLE keeps the
        // receiver of the PendingIntent from filling in the intent.
        val pendingIntent = PendingIntent.getBroadcast(
            context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The same icon is tinted with each action's colour.
        val icon = Icon.createWithResource(context, R.drawable.lpmessaging_ui_pip_action).setTint(color)
        // The content description is the title, a comma and the call heading.
        return RemoteAction(icon, title, "$title, $call", pendingIntent)
    }
}
