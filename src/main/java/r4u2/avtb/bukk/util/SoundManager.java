/*
 * Plays the click sound effect through a lazily created, shared SoundPool. Each playSound call
 * loads the sample again and plays it at the caller's rate once loading succeeds.
 */
package r4u2.avtb.bukk.util;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import r4u2.avtb.bukk.tracking.ActivityProvider;

import tx.hnzy.bb.R;

public class SoundManager {

    public SoundPool soundPool;

    public static SoundManager instance;

    /**
     * The synchronized accessor makes sure only one instance is created, even when threads race
     * here.
     */
    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void playSound(final float rate) {
        if (soundPool == null) {
            // From LOLLIPOP the builder with legacy music-stream attributes is used, and the older
            // constructor otherwise. Both allow five simultaneous streams.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(5);
                AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
                attributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setAudioAttributes(attributesBuilder.build());
                soundPool = builder.build();
            } else {
                soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            }
        }
        // raw sound resource
        soundPool.load(ActivityProvider.getContext(), R.raw.click, 1);
        // Loading is asynchronous, so playback waits for this callback instead of calling play()
        // right after load(), and plays the sample that the callback names.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    // A status of 0 means the load succeeded. The sample plays at full volume on
                    // both channels, priority 1 and no loop, at the caller's rate.
                    soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, rate);
                }
            }
        });

    }

}
