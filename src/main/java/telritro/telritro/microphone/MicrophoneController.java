/*
 * Finds a working microphone configuration, starts recording and polls the microphone on a
 * Handler, storing the mean absolute sample amplitude in volume for getVolume to read. minSize,
 * set by findAudioRecord, also sizes each poll's read buffer; start must run before getVolume
 * reports anything other than zero, and stop ends both recording and polling.
 */
package telritro.telritro.microphone;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

public class MicrophoneController {

    private AudioRecord audioRecord = null;
    private final Handler micHandler = new Handler();
    private int volume;
    private int minSize;
    /**
     * Tries each rate, encoding and channel combination in order and returns the first recorder
     * that initializes, releasing failed ones; exceptions just move on to the next combination,
     * and null means none worked.
     */
    private AudioRecord findAudioRecord() {
        for (int rate : new int[] {44100, 22050, 11025, 16000, 8000}) {
            for (short audioFormat : new short[] {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
                for (short channelConfig : new short[] {AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_IN_MONO}) {
                    try {
                        this.minSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        if (this.minSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, this.minSize);
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                            recorder.release();
                        }
                    } catch (Exception e) { }
                }
            }
        }
        return null;
    }

    /**
     * Will start the micro controller
     * @return bool that signifies if the microphone was started
     **/
    public boolean start() {
        // The recorder found on the first start is kept, so a start after stop reuses it.
        if(audioRecord == null) {
            audioRecord = findAudioRecord();
            if(audioRecord == null) {
                return false;
            }
        }
        audioRecord.startRecording();
        Runnable volumePoller = new Runnable() {
            public void run() {
                short[] buffer = new short[minSize];
                audioRecord.read(buffer, 0, minSize);
                int sumValue = 0;
                for (short s : buffer)
                    sumValue += Math.abs(s);
                // Samples 100, -300, 200 and 0 sum to 600, giving a volume of 150.
                volume = sumValue/buffer.length;
                // The poller reschedules itself every 50 ms until stop clears the Handler's queue.
                micHandler.postDelayed(this, 50);
            }
        };
        micHandler.postDelayed(volumePoller, 0);
        return true;
    }

    public void stop(){
        if(audioRecord != null)
            audioRecord.stop();
        // Stop the polling loop
        micHandler.removeCallbacksAndMessages(null);
    }

    public int getVolume() {
        return volume;
    }
}
