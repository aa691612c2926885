/*
 * Plays a voice chat message when its view is clicked, keeping a single clip playing across all
 * instances through the static currentPlayListener. onClick first stops whatever is playing and
 * returns if it was this same message; otherwise it finds the file, downloading a missing received
 * clip through ActionDiskCacheSaver before playing. playVoice prepares and starts a MediaPlayer,
 * makes this the current listener, animates the icon and marks a received clip listened.
 * stopPlayVoice, reached on completion or by the next click, tears this down and refreshes the
 * adapter.
 */
package com.talrivan.action.listener;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.adapters.ActionPlayAdapter;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.utils.ActionDiskCacheSaver;
import com.talrivan.action.utils.MD5;
import com.talrivan.action.utils.PathUtil;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.AMChatManager;

import java.io.File;

/**
 * Description: plays one voice message, one at a time. A sent clip plays from its local file; a
 * received one from the voice folder (file name MD5 of its url), downloaded there first if
 * needed. Clicking the message that is playing stops it; clicking another one switches to it.
 */
public class VoicePlayClickListener implements View.OnClickListener {

    /**
     * The listener whose clip is playing, or null.
     */
    public static VoicePlayClickListener currentPlayListener;

    private Activity activity;
    private ActionMessage message;
    private ImageView voiceIcon;
    private TextView voiceSeconds;
    private ActionPlayAdapter adapter;

    /**
     * Non-null only from a successful prepare until stopPlayVoice.
     */
    private MediaPlayer mediaPlayer;
    private AnimationDrawable voiceAnimation;

    public VoicePlayClickListener(Activity activity, ActionMessage message, ImageView voiceIcon,
                                  TextView voiceSeconds, ActionPlayAdapter adapter) {
        this.activity = activity;
        this.message = message;
        this.voiceIcon = voiceIcon;
        this.voiceSeconds = voiceSeconds;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Rows are rebound often, so the playing clip is recognised by its message id.
        if (currentPlayListener != null) {
            // Computed before stopping, because stopPlayVoice clears currentPlayListener.
            boolean same = currentPlayListener.message.getMsgId().equals(message.getMsgId());
            currentPlayListener.stopPlayVoice();
            // Clicking the playing message only stops it, acting as a toggle.
            if (same) {
                return;
            }
        }
        if (message.getDirect() == ActionMessage.Direct.SEND) {
            // For a sent message the body is used directly as a local file path.
            File file = new File(message.getMsgbody());
            if (file.exists()) {
                playVoice(file.getPath());
            } else {
                Toast.makeText(activity, R.string.no_voice_file, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A received clip is cached under the MD5 of its body, with no file extension.
            final String path = PathUtil.getFolderPathOfVoice() + MD5.getMD5(message.getMsgbody());
            if (new File(path).exists()) {
                playVoice(path);
            } else {
                ActionDiskCacheSaver.getInstance().downloadVoiceDescription(message.getMsgbody(),
                        new AsynHttpHandler() {
                            @Override
                            public void onSuccess() {
                                // Plays the same computed path once the download reports success.
                                playVoice(path);
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                Toast.makeText(activity, R.string.no_voice_file, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    private void playVoice(String path) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare is synchronous and blocks until the source is ready.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the player is released and this listener never becomes current.
            mediaPlayer.release();
            mediaPlayer = null;
            Toast.makeText(activity, R.string.no_voice_file, Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ending through stopPlayVoice clears the current listener and redraws the rows.
                stopPlayVoice();
            }
        });
        mediaPlayer.start();
        // Set only after start, so a failed play leaves the value that onClick already cleared.
        currentPlayListener = this;
        showAnimation();

        // A received clip counts as listened to once it plays; its seconds turn gray.
        if (message.getDirect() == ActionMessage.Direct.RECEIVE && !message.islistened()) {
            message.setIslistened(1);
            // Also handed to AMChatManager, besides setting the flag on the message object.
            AMChatManager.getInstance().setMessageListened(message);
            voiceSeconds.setTextColor(activity.getResources().getColor(R.color.font_color_gray_dark));
        }
    }

    private void showAnimation() {
        int res;
        // Three icons: outgoing clips, received clips whose WhoSpeak is ME, and all other received
        // clips.
        if (message.getDirect() == ActionMessage.Direct.SEND) {
            res = R.drawable.voice_to_icon;
        } else if (message.getWhoSpeak() == ActionMessage.WhoSpeak.ME) {
            res = R.drawable.voice_from_icon_userspeak;
        } else {
            res = R.drawable.voice_from_icon;
        }
        voiceIcon.setImageResource(res);
        // Each icon resource must inflate to an AnimationDrawable, or this cast throws.
        voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
        voiceAnimation.start();
    }

    /**
     * Stops the clip and its animation; the rows are redrawn with their still icons.
     */
    public void stopPlayVoice() {
        // Each step is null-guarded, so a second call stops nothing and only refreshes.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            voiceAnimation = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared only when this is current, so stopping a stale listener leaves another clip's
        // entry alone.
        if (currentPlayListener == this) {
            currentPlayListener = null;
        }
        adapter.refresh();
    }
}
