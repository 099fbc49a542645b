/*
 * Records a voice clip through the shared RecorderHelper singleton and mirrors its state on an
 * AnimatedRecordingView. On view creation it empties the recorder folder on external storage and
 * picks a timestamped .wav path. It then registers itself as listener and lets taps start or
 * cancel recording, depending on whether the view is working. The recorder calls back through
 * recorderStart, volumeChange and recorderStop; on stop the path goes to itfMedia and the
 * animation ends after a delay.
 */
package com.pelbetra.imessage.message.os13.fragment.media;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.haozhang.lib.AnimatedRecordingView;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.util.RecorderHelper;

import java.io.File;

public class FragmentVoice extends BaseFragment implements RecorderHelper.onRecorderListener {
    private AnimatedRecordingView mRecordingView;
    private Handler mHandler;
    private String path;

    /**
     * Runs 1500 ms after a stop to end the loading animation; recorderStart removes it so a stale
     * stop cannot halt a newer recording's animation.
     */
    private Runnable mLoading = new Runnable() {
        @Override
        public void run() {
            mRecordingView.stop();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String temp = Environment.getExternalStorageDirectory() + "/Android/data/"
                + view.getContext().getPackageName() + "/recorder";
        File AudioFile = new File(temp);

        // An existing folder is emptied, deleting clips left from earlier visits.
        if (!AudioFile.exists()) AudioFile.mkdirs();
        else {
            File[] files = AudioFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) file.delete();
            }
        }

        // The path is fixed once per view creation, so every recording made on this page is
        // written to the same path.
        path = temp + "/iMessage" + System.currentTimeMillis() + ".wav";
        mRecordingView = view.findViewById(R.id.recording);

        mRecordingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRecordingView.isWorking()) {
                    RecorderHelper.getInstance().startRecord();
                } else {
                    RecorderHelper.getInstance().cancel();
                }
            }
        });
        // Created before registering as listener, since recorderStart and recorderStop use it.
        mHandler = new Handler();
        RecorderHelper.getInstance().setPath(path).setRecorderListener(this);
    }

    @Override
    public void onDestroyView() {
        // The recorder outlives the page: a recording ends here and the recorder lets go of it.
        RecorderHelper.getInstance().cancel();
        RecorderHelper.getInstance().setRecorderListener(null);
        super.onDestroyView();
    }

    @Override
    public void recorderStart() {
        mHandler.removeCallbacks(mLoading);
        mRecordingView.start();
    }

    @Override
    public void recorderStop() {
        itfMedia.onSoundResult(path);
        mRecordingView.loading();
        mHandler.removeCallbacks(mLoading);
        mHandler.postDelayed(mLoading, 1500);
    }

    @Override
    public void volumeChange(float vol) {
        mRecordingView.setVolume(vol);
    }
}
