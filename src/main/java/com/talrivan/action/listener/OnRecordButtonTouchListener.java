/*
 * Records AMR voice clips while a button is held and passes finished clips to a VoiceSend. A press
 * runs startRecording, which opens a MediaRecorder, shows the popup and posts updateRunnable; that
 * runnable reposts itself every 100 ms to refresh the level image and elapsed seconds. Release or
 * cancel runs stopRecording, which ends the poll, closes the popup and either deletes the file or
 * sends it. A non-null recorder is the shared sign that a recording is running; move, up and
 * cancel events do nothing without it, so a failed start makes the rest of the gesture a no-op.
 */
package com.talrivan.action.listener;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.interfaces.VoiceSend;
import com.talrivan.action.utils.PathUtil;

import java.io.File;

/**
 * Description: press-to-talk button. Pressing starts recording into the voice folder and shows a
 * window with the microphone level and the seconds so far. Releasing sends the clip through
 * VoiceSend; releasing above the button cancels it, and a clip under one second is dropped.
 */
public class OnRecordButtonTouchListener implements View.OnTouchListener {

    /**
     * Microphone level images, from quiet to loud.
     */
    private static final int[] MIC_IMAGES = new int[]{R.drawable.icon_record_animate_01,
            R.drawable.icon_record_animate_02, R.drawable.icon_record_animate_03,
            R.drawable.icon_record_animate_04, R.drawable.icon_record_animate_05,
            R.drawable.icon_record_animate_06};

    private Context context;
    private View button;
    private int playId;
    private VoiceSend voiceSend;

    /**
     * Non-null only between a successful start and stopRecording.
     */
    private MediaRecorder recorder;
    private String filePath;
    /**
     * Taken after start succeeds; the popup timer and the sent length both measure from it.
     */
    private long startTime;
    private PopupWindow recordWindow;
    private ImageView mic_view;
    private TextView record_time;
    private TextView record_information;

    /**
     * new Handler() binds to the looper of the constructing thread, so the updates run there.
     */
    private Handler handler = new Handler();
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                // getMaxAmplitude lies in 0..32767 and is split into one step per image.
                int level = recorder.getMaxAmplitude() * MIC_IMAGES.length / 32768;
                // Example: amplitude 16384 gives 16384*6/32768 = 3, the fourth image; 32767 gives
                // 5, the last, so the index stays in range.
                mic_view.setImageResource(MIC_IMAGES[level]);
                record_time.setText((System.currentTimeMillis() - startTime) / 1000
                        + context.getString(R.string.seconds));
                handler.postDelayed(this, 100);
            }
        }
    };

    public OnRecordButtonTouchListener(Context context, View button, int playId, VoiceSend voiceSend) {
        this.context = context;
        this.button = button;
        this.playId = playId;
        this.voiceSend = voiceSend;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // A finger above the button means the clip will be thrown away.
                    record_information.setText(event.getY() < 0 ? R.string.release_to_cancel
                            : R.string.move_up_to_cancel);
                }
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (recorder != null) {
                    // Y is relative to the button, so a release above its top edge is negative and
                    // cancels.
                    stopRecording(event.getY() < 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                if (recorder != null) {
                    stopRecording(true);
                }
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the following move and up
        // events coming to this listener.
        return true;
    }

    private void startRecording() {
        String folder = PathUtil.getFolderPathOfVoice();
        // An empty path counts as failure: no recorder is made, so the rest of the gesture is
        // ignored.
        if (folder.equals("")) {
            Toast.makeText(context, R.string.create_file_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The millisecond stamp gives each press its own file, e.g. playId 12 yields 12_ followed
        // by the time and .amr inside the folder.
        filePath = folder + playId + "_" + System.currentTimeMillis() + ".amr";
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Mostly a missing microphone permission or a microphone in use.
            e.printStackTrace();
            // Released and nulled so the rest of the gesture sees no recording.
            recorder.release();
            recorder = null;
            Toast.makeText(context, R.string.record_permission_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        startTime = System.currentTimeMillis();
        showRecordWindow();
        // Posted at once so the popup shows a level and 0 seconds before the first 100 ms repost.
        handler.post(updateRunnable);
    }

    private void showRecordWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.record_layout, null);
        mic_view = (ImageView) view.findViewById(R.id.mic_view);
        record_time = (TextView) view.findViewById(R.id.record_time);
        record_information = (TextView) view.findViewById(R.id.record_information);
        record_information.setText(R.string.move_up_to_cancel);
        int size = (int) context.getResources().getDimension(R.dimen.record_layout_size);
        recordWindow = new PopupWindow(view, size, size);
        recordWindow.showAtLocation(button, Gravity.CENTER, 0, 0);
    }

    private void stopRecording(boolean cancel) {
        handler.removeCallbacks(updateRunnable);
        recordWindow.dismiss();
        // Whole seconds, truncated: 1999 ms gives 1 and is sent, 999 ms gives 0 and is dropped as
        // too short.
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        // stop throws when nothing usable was recorded, e.g. right after start.
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        recorder.release();
        recorder = null;
        File file = new File(filePath);
        // A cancelled clip is deleted quietly, whatever its length.
        if (cancel) {
            file.delete();
        } else if (!recorded || seconds < 1) {
            file.delete();
            Toast.makeText(context, R.string.record_too_short, Toast.LENGTH_SHORT).show();
        } else {
            // The file is kept; the receiver gets its path and the truncated length.
            voiceSend.sendVoiceMessage(filePath, seconds);
        }
    }
}
