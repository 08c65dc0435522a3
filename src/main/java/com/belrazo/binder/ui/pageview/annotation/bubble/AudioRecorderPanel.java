/*
 * Panel for recording and replaying a voice clip. It swaps between a start button, a recording
 * layout with an elapsed-time counter, and a stopped layout with play and delete buttons and a
 * countdown. Button clicks go through onClick to private handlers, which change the shared state
 * field and layout visibility and then notify the RecordListener. One Handler drives both counters
 * with one-second ticks, reading and writing the seconds count kept in each TextView's tag. The
 * layouts and their children are looked up in onFinishInflate, so the panel must be inflated from
 * a layout before its other methods run.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;

public class AudioRecorderPanel extends FrameLayout implements View.OnClickListener {

    private ImageButton startButton;
    private ImageButton stopButton;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageButton deleteButton;

    private FrameLayout recordingLayout;
    private FrameLayout stopLayout;
    private TextView recordTimeText;
    private TextView replayTimeText;

    /**
     * One handler serves both counters; which counter it advances depends on the state at each
     * tick.
     */
    private RecordTimerHandler timer = new RecordTimerHandler();
    /**
     * Has no initializer, so it stays null until a recording starts, stops, or a finished duration
     * is shown.
     */
    private RecordState state;

    private RecordListener listener;

    public AudioRecorderPanel(Context context) {
        super(context);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEventListener(RecordListener listener) {
        this.listener = listener;
    }

    public RecordState getRecordState() {
        return state;
    }

    /**
     * Marks playback as finished. Moving state off REC_PLAYING also ends the countdown loop,
     * because the next tick posts no further message. A null label restores the recorded length
     * from the recording layout.
     */
    public void setPlayDone(String labelText) {
        state = RecordState.REC_DONE;
        if (labelText == null) {
            replayTimeText.setText(recordTimeText.getText());
        } else {
            replayTimeText.setText(labelText);
        }
    }

    /**
     * Formats whole seconds as mm:ss; for example, 125 gives 2 minutes and 5 seconds, "02:05".
     * Only REC_DONE is acted on, and any other state leaves the panel unchanged. Both tags get the
     * raw seconds, so a later play counts down from this length.
     */
    public void showDuration(final RecordState recState, int recDuratin) {
        int second = recDuratin;
        int minitue = second / 60;
        second = second - minitue * 60;
        String strTime = String.format("%1$02d:%2$02d", minitue, second);
        if (recState == RecordState.REC_DONE) {
            showStoppedState();
            recordTimeText.setText(strTime);
            recordTimeText.setTag(recDuratin);
            replayTimeText.setText(strTime);
            replayTimeText.setTag(recDuratin);
        }
    }

    /**
     * Copies the recording counter's text so the stopped layout shows the same length.
     */
    private void showStoppedState() {
        state = RecordState.REC_DONE;
        replayTimeText.setText(recordTimeText.getText());
        if (stopLayout != null) {
            stopLayout.setVisibility(View.VISIBLE);
        }
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }
        startButton.setVisibility(View.GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        startButton = (ImageButton) findViewById(R.id.btn_start_rec);
        startButton.setOnClickListener(this);

        // Recording UI
        recordingLayout = (FrameLayout) findViewById(R.id.fl_rec_recording);
        // Each layout is optional; when one is absent, its buttons and time text stay null.
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);

            pauseButton = (ImageButton) recordingLayout.findViewById(R.id.btn_pause_rec);
            pauseButton.setOnClickListener(this);
            // Pause starts disabled, and nothing in this class enables it.
            pauseButton.setEnabled(false);
            stopButton = (ImageButton) recordingLayout.findViewById(R.id.btn_stop_rec);
            stopButton.setOnClickListener(this);
            recordTimeText = (TextView) recordingLayout.findViewById(R.id.tv_rec_time);
        }

        // recording completed UI
        stopLayout = (FrameLayout) findViewById(R.id.fl_rec_stop);
        if (stopLayout != null) {
            stopLayout.setVisibility(View.GONE);

            playButton = (ImageButton) stopLayout.findViewById(R.id.btn_play_rec);
            playButton.setOnClickListener(this);
            deleteButton = (ImageButton) stopLayout.findViewById(R.id.btn_delete_rec);
            deleteButton.setOnClickListener(this);
            replayTimeText = (TextView) stopLayout.findViewById(R.id.tv_replay_time);
        }
    }

    private boolean isPlaying() {
        return state == RecordState.REC_PLAYING;
    }

    /**
     * Shows the recording layout and starts the elapsed counter from zero. If a listener reports
     * no microphone access, a toast is shown and nothing else changes; with no listener the check
     * is skipped. The start button's click does not call this method; it only reports to the
     * listener.
     */
    public void startRecording(View v) {
        if (listener != null) {
            if (!listener.checkMicrophone(v)) {
                Toast.makeText(getContext(), R.string.Unable_to_access_microphone,
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.VISIBLE);
        }
        startButton.setVisibility(View.GONE);
        // The tag holds elapsed whole seconds, and each tick adds one.
        recordTimeText.setTag(0);
        recordTimeText.setText("00:00");
        // The first tick comes after one second, so the first visible change is from 00:00 to
        // 00:01.
        timer.startTimer(1000);
        // State must be REC_IN_PROGRESS by the first tick, a second later; otherwise the handler
        // posts nothing and the counter stops.
        state = RecordState.REC_IN_PROGRESS;
    }

    private void pauseRecording(View v) {

    }

    /**
     * Switches to the stopped layout before telling the listener. The counter loop ends on its
     * next tick, because state is no longer REC_IN_PROGRESS.
     */
    private void stopRecording(View v) {

        showStoppedState();
        if (listener != null) {
            listener.onStop(v);
        }
    }

    /**
     * Ignored while already playing. Starts a countdown from the recorded length: a recording tag
     * of 75 becomes -75 on the replay text.
     */
    private void playRecording(View v) {
        if (!isPlaying()) {
            state = RecordState.REC_PLAYING;
            Integer recDuratin = (Integer) recordTimeText.getTag();
            if (recDuratin == null) {
                recDuratin = 0;
            }
            // A negative tag marks the remaining playback time
            recDuratin = -recDuratin;
            replayTimeText.setTag(recDuratin);
            // Zero delay shows the full length at once rather than a second later.
            timer.startTimer(0);

            if (listener != null) {
                listener.onPlay(v);
            }
        }
    }

    /**
     * Hides both layouts and shows the start button again; ignored during playback. The state
     * field is left as it was.
     */
    private void deleteRecording(View v) {
        if (!isPlaying()) {
            if (stopLayout != null) {
                stopLayout.setVisibility(View.GONE);
            }
            if (recordingLayout != null) {
                recordingLayout.setVisibility(View.GONE);
            }
            startButton.setVisibility(View.VISIBLE);

            if (listener != null) {
                listener.onDelete(v);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start_rec) {
            if (listener != null) {
                listener.onRecordStart(v);
            }
        } else if (id == R.id.btn_pause_rec) {
            pauseRecording(v);
        } else if (id == R.id.btn_stop_rec) {
            stopRecording(v);
        } else if (id == R.id.btn_play_rec) {
            playRecording(v);
        } else if (id == R.id.btn_delete_rec) {
            deleteRecording(v);
        }
    }

    public enum RecordState {
        REC_NONE, REC_IN_PROGRESS, REC_PAUSE, REC_DONE, REC_PLAYING
    }

    /**
     * Callbacks fired after the panel updates itself. The exception is checkMicrophone, which
     * startRecording consults first; returning false aborts the start. onRecordStart fires from
     * the start button without any panel change.
     */
    public interface RecordListener {
        void onRecordStart(View view);

        void onStop(View view);

        void onPlay(View view);

        void onDelete(View view);

        boolean checkMicrophone(View view);
    }

    /**
     * Self-rescheduling tick loop: each message that arrives in an active state posts the next one
     * a second later, and any other state lets the loop lapse.
     */
    private class RecordTimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (state == RecordState.REC_IN_PROGRESS) {
                Integer recDuratin = (Integer) recordTimeText.getTag();
                if (recDuratin == null) {
                    recDuratin = 0;
                }
                // Example: a tag of 59 becomes 60, shown as "01:00".
                recDuratin = recDuratin + 1;
                int second = recDuratin;
                int minitue = second / 60;
                second = second - minitue * 60;
                recordTimeText.setText(String.format("%1$02d:%2$02d", minitue, second));
                recordTimeText.setTag(recDuratin);
                sendMessageDelayed(obtainMessage(0), 1000);
            } else if (state == RecordState.REC_PLAYING) {
                // The tag is the negative remaining seconds, so negating it gives the value to
                // display before counting down.
                Integer recDuratin = (Integer) replayTimeText.getTag();
                recDuratin = -recDuratin;
                int second = recDuratin;
                int minitue = second / 60;
                second = second - minitue * 60;
                // Example: a tag of -75 displays "-01:15" and stores -74 for the next tick.
                replayTimeText.setText(String.format("-%1$02d:%2$02d", minitue, second));
                recDuratin--;
                // Clamps at zero, so the display stays at "-00:00" and keeps ticking until state
                // leaves REC_PLAYING.
                if (recDuratin <= 0) {
                    recDuratin = 0;
                }
                replayTimeText.setTag(-recDuratin);
                sendMessageDelayed(obtainMessage(0), 1000);
            }
        }

        public void startTimer(int delay) {
            // A tick still queued from the previous loop is dropped, so only one loop runs.
            removeMessages(0);
            Message msg = new Message();
            msg.what = 0;
            sendMessageDelayed(msg, delay);
        }
    }
}
