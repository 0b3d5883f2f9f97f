/*
 * Loads two beep sounds into a SoundPool when constructed and plays one of them by index on
 * request.
 */
package galsavo.com.rimetalk.b2b.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import galsavo.com.rimetalk.b2b.R;

public class SoundManager {
    Context context;
    SoundPool soundPool;
    int soundIds[];





    public SoundManager(Context context) {
        this.context=context;
        BeepInit();
    }

    private void BeepInit() {
        if (soundPool == null) {
            // With at most one stream, starting a beep while another is playing stops the older
            // one.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);

            soundIds=new int[2];
            soundIds[0] = soundPool.load(context, R.raw.beep_current, 1);
            soundIds[1] = soundPool.load(context, R.raw.beep_other, 1);
        }
    }
    public void BeepPlay(int num)
    {
        // Index 0 plays beep_current and 1 plays beep_other; any other index throws
        // ArrayIndexOutOfBoundsException. Loading is asynchronous, so a play right after
        // construction may be silent.
        soundPool.play(soundIds[num], 1, 1, 0, 0, 1);
    }
}
