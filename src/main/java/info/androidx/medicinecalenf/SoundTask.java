/*
 * Plays the default notification sound off the main thread. doInBackground builds a MediaPlayer
 * from the stored context, prepares it and starts it. The completion listener releases the player
 * once playback ends.
 */
package info.androidx.medicinecalenf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.AsyncTask;

import info.androidx.medicinecalenf.util.UtilEtc;

/** Plays the device's default notification sound once. */
public class SoundTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;

    public SoundTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Any exception while setting up or starting the player is only logged, and the task still
        // returns null.
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            UtilEtc.logWrite("music b:" + e.toString());
        }
        return null;
    }
}
