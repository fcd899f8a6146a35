/*
 * Records about ten seconds of microphone audio on its own thread, turns the clip into a
 * fingerprint with a native library and hands it to a CheckinRequestManager for matching. run()
 * first searches for a working recorder configuration, then records
 * MAX_FINGERPRINTS_TO_GENERATE_PER_TRY clips, fingerprinting each on a shared thread pool. While
 * recording it publishes a dBFS level and a completion fraction for callers to poll, and a static
 * peak amplitude that getMaxAmplitude reads and resets. cancel() stops recording and pending
 * fingerprinting; onDestroy() also cancels the request manager and drops the listener.
 */
package com.cydalor.viggle.checkin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.Toast;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.BootstrapUtil;
import com.xtremelabs.utilities.cache.ThreadPool;

public class FingerprintProducer extends Thread {
	
	static {
		// Loaded once at class initialization; the vfp build is chosen when ViggleApp reports
		// hardware floating point.
		if (ViggleApp.hasHardwareFloat) {
			System.loadLibrary("codejen-android-vfp");
		} else {
			System.loadLibrary("codejen-android");
		}
	}
	
	
    public static String TAG = "FingerprintProducer";

    // fingerprints to generate at once
    public static final int MAX_FINGERPRINTS_TO_GENERATE_PER_TRY = 1;
    
    // time to record
    private final static int RECORD_SECONDS = 10;
    
    /**
     * Clip length and progress are counted as SAMPLE_RATE * RECORD_SECONDS = 80,000 shorts,
     * whichever rate the recorder actually opened with.
     */
    private final static int SAMPLE_RATE = 8000;
    
    private AudioRecord mRecorder;
    /**
     * -120 dBFS stands until the first chunk is read.
     */
    private double currentDBFS = -120.0;
    /**
     * run() sets this back to true when recording starts, so a false set before then is
     * overwritten.
     */
    private Boolean keepRunning = true;
    
    private CheckinRequestManager checkinRequestManager;
    
    /**
     * Static, so shared by all producers; reset at each recorder initialization and by
     * getMaxAmplitude.
     */
    private static int maxAmplitude = 0;
    
    /**
     * Power of a full-scale 16-bit sample, used as the 0 dBFS reference.
     */
    private static double norm = Math.pow(32767, 2);
    
    private FingerprintProducerListener listener;
    private int fingerprintCounter = 0;
    private double currentShortsRead = 0;
    
    private boolean cancelled = false;
    
    //Sample rates in order to try when checking if device supports audio recording
    private static int[] mSampleRates = new int[] {8000, 11025, 22050, 44100};
    
    /**
     * Each producer owns a fresh CheckinRequestManager seeded with the given history.
     */
    public FingerprintProducer(FingerprintProducerListener listener, String lastHistory, CheckinResultObserver checkinResultObserver) {
        this.listener = listener;
        this.checkinRequestManager = new CheckinRequestManager(lastHistory);
        this.checkinRequestManager.setCheckinResultObserver(checkinResultObserver);
    }

    public void setKeepRunning(Boolean keepRunning){
        this.keepRunning = keepRunning;
    }

    public synchronized double getCurrentDBFS() {
        return currentDBFS;
    }
    public int getNumPrintsToGenerate(){
        return MAX_FINGERPRINTS_TO_GENERATE_PER_TRY;
    }

    /**
     * Whole clips done plus the fraction of the current clip: with one clip per try and 40,000 of
     * 80,000 shorts read, 0 + 0.5 = 0.5. The cap covers the moment after fingerprintCounter is
     * incremented but before currentShortsRead is reset, when the sum is near 2.
     */
    public double getPercentComplete(){
        double percentComplete = ((fingerprintCounter)/(double)MAX_FINGERPRINTS_TO_GENERATE_PER_TRY);
        percentComplete += (currentShortsRead/(SAMPLE_RATE * RECORD_SECONDS));

        if (percentComplete > 1.0f){
            percentComplete = 1.0f;
        }

        return percentComplete;
    }
    
    @Override
    public void run(){
    	this.initializeAudioRecorder();
    	
    	// With no usable configuration, a toast is posted to the main looper, since Toast needs a
    	// looper thread, and nothing is recorded.
    	if (mRecorder == null || mRecorder.getState() != android.media.AudioRecord.STATE_INITIALIZED){
    		Handler microphonefailedhandler = new Handler(ViggleApp.getAppContext().getMainLooper());
			microphonefailedhandler.post( new Runnable() {
				public void run(){
					Toast.makeText(ViggleApp.getAppContext(), "No microphone detected!" , Toast.LENGTH_LONG).show();
				}
			});
    	} else {
    		this.mRecorder.startRecording();
    		
    		// Resetting both flags here discards a cancel() or setKeepRunning(false) made before
    		// recording began.
    		this.keepRunning = true;
    		this.cancelled = false;
    		
    		while(isNotCancelled() && this.keepRunning && this.fingerprintCounter < MAX_FINGERPRINTS_TO_GENERATE_PER_TRY &&
    				(checkinRequestManager != null)) {
                // Recording blocks this thread; fingerprinting on the pool lets the next clip
                // start at once.
                final FingerPrintHelper helper = generateAudioStream();
                fingerprintCounter++;
                currentShortsRead = 0;

                ThreadPool.getInstance().getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                    	// Checked again on the pool thread, since the producer may be cancelled
                    	// while the task waits.
                    	if(isNotCancelled()){
                    		String fingerprint = makeFingerprint(helper.getAudioData(), helper.getShortsRead(),
                                    BootstrapUtil.getFingerprintNormalizePercentile(),
                                    BootstrapUtil.getFingerprintCompressRange(),
                                    BootstrapUtil.getFingerprintsUncompressed());

                            // Queued on the manager's single thread; once that manager has
                            // cancelled, the fingerprint is dropped.
                            checkinRequestManager.processFingerPrint(fingerprint);
                    	}
                    }

                });
            }
    		
    		if(isNotCancelled()){
                // Same lock onDestroy uses to null the listener, so it cannot be cleared between
                // the check and the call.
                synchronized (this) {
                    // alert listener that we're not getting any more fingerprints
                    if (listener != null) {
                        listener.onSubmittingResults();
                    }
                }
            }
            
            if(mRecorder != null){
            	deleteRecorder();	
            }
            
    	}
    }
    
    /**
     * Stop comes before release; afterwards isRecorderDestroyed() returns true.
     */
    private void deleteRecorder(){
    	mRecorder.stop();
    	mRecorder.release();
       	mRecorder = null;	
    }
    
    /**
     * Creates the recorder with the first sample rate, format and channel configuration
     * that the device supports.
     */
    private void initializeAudioRecorder() {
    	
        //Reset shared variables that are used for post-fingerprinting API calls
        FingerprintProducer.maxAmplitude = 0;

        //Try the rates in order until a recorder can be initialized
        for (int sampleRate: mSampleRates){   
       	 // Order tried: each sample rate, then 16-bit before 8-bit, then mono before stereo; e.g.
       	 // if 8000 Hz 16-bit mono fails, 8000 Hz 16-bit stereo is next. The first recorder
       	 // reaching STATE_INITIALIZED is kept.
       	 for (short audioFormat: new short[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}){
	           for (short channelConfig: new short[] {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}){
	               try {
	                   // ERROR_BAD_VALUE marks an unsupported combination, which is skipped
	                   // without building a recorder.
	                   int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
	                   if (bufferSizeInBytes != AudioRecord.ERROR_BAD_VALUE){
	                        this.mRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, channelConfig, audioFormat, bufferSizeInBytes);
	                             if (this.mRecorder.getState() == AudioRecord.STATE_INITIALIZED){                    // Check if we can instantiate and have a success
	                                 return;
	                             }
	                             // A recorder that failed to initialize is released before the
	                             // next attempt so its native resources are freed.
	                             this.mRecorder.release();
	                             this.mRecorder = null;
	                             
	                   }
	                   
	               } catch (Exception e) {}
	           } // end the inner most loop
	       }
       } // end the outer most loop
    }		
    
    /**
     * Read by the recording loop and by pending fingerprint tasks; the request manager is
     * cancelled only by onDestroy.
     */
    public synchronized void cancel(){
    	this.cancelled = true;
    }
    
    /**
     * Also true before run() sets up a recorder and when no configuration worked.
     */
    public boolean isRecorderDestroyed(){
    	return (this.mRecorder == null);
    }
    
    private synchronized boolean isNotCancelled(){
    	return !this.cancelled;
    }
    
    /**
     * Interface to notify this object that it may be destroyed safely
     */
    public void onDestroy(){
        // Cancelling the request manager shuts its executor down, so fingerprints still on the
        // pool are dropped; nulling the listener under this lock stops onSubmittingResults.
        synchronized(this){

	// Cancels the checkinrequestmanager, which aborts any ongoing
            // API calls.
            if (null != checkinRequestManager)
	checkinRequestManager.cancel();

            // Kill the listener
            if(null != listener)
                listener = null;
        }
    }
    
    /**
     * Records audio in small chunks until RECORD_SECONDS worth of shorts are read or the
     * producer is cancelled, keeping track of the peak amplitude.
     */
    private FingerPrintHelper generateAudioStream() {
        // One spare second of room: reads stop once 80,000 shorts are in, but the last 32-short
        // read may start just below that and run past it.
        short[] _audioData = new short[SAMPLE_RATE * (RECORD_SECONDS + 1)] ;

        int _shortsRead = 0;

        // An uninitialized recorder gives an empty clip with 0 shorts.
        if (this.mRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) return new FingerPrintHelper(_audioData, _shortsRead);

        // Small 32-short reads keep cancellation and the level responsive; at 8000 Hz that is
        // every 4 ms.
        while (isNotCancelled() && (_shortsRead < SAMPLE_RATE * RECORD_SECONDS)) {
            int numberOfShort = this.mRecorder.read(_audioData, _shortsRead, 32);
            // A negative count is an AudioRecord error code; the clip ends with what was read so
            // far.
            if (numberOfShort < 0) break;

            double currentDBFSSum = 0.0;

            //Cast to an Int because Amplitude of 32767.xxxxxx shouldn't happen
            for( int i = _shortsRead; i < _shortsRead + numberOfShort; i++) {
            	
            	double magnitudeOfLevel = Math.abs(_audioData[i]);
            	
            	if(magnitudeOfLevel > FingerprintProducer.maxAmplitude){
            		FingerprintProducer.maxAmplitude = (int)magnitudeOfLevel;
            	}
            	
            	currentDBFSSum += Math.pow((_audioData[i]), 2.0);
            }

            // Mean chunk power over full-scale power, in decibels: samples all of magnitude 3277
            // give 10·log10(3277²/32767²) ≈ -20 dBFS. With 0 shorts read the result is not stored.
            double sPart1 = currentDBFSSum/ numberOfShort;
            double sPart2 = sPart1  / norm;
            if (numberOfShort > 0) {
                synchronized (this) {
                    currentDBFS = 10 * Math.log10(sPart2);
                }
            }

            _shortsRead += numberOfShort;
            // Published for getPercentComplete on other threads.
            currentShortsRead = _shortsRead;
        }

        return new FingerPrintHelper(_audioData, _shortsRead);
    }
    
    /**
     * Pairs a clip buffer with its count of valid shorts, so the native call reads only recorded
     * data.
     */
    class FingerPrintHelper {
        short[] _audioData;
        int _shortsRead;

        public FingerPrintHelper(short[] _audioData, int _shortsRead) {
            this._audioData = _audioData;
            this._shortsRead = _shortsRead;
        }

        public short[] getAudioData() {
            return _audioData;
        }

        public void setAudioData(short[] _audioData) {
            this._audioData = _audioData;
        }

        public int getShortsRead() {
            return _shortsRead;
        }

        public void setShortsRead(int _shortsRead) {
            this._shortsRead = _shortsRead;
        }

    }
    
    /**
     * Returns the peak rounded down to a multiple of 300 and resets it; e.g. 1234 gives 1234 - 34
     * = 1200.
     */
    public static int getMaxAmplitude() {
      	
    	int temp = FingerprintProducer.maxAmplitude;
    	FingerprintProducer.maxAmplitude = 0;  
   	 	return temp - (temp % 300);	
	}


    /**
     * shortsRead is the number of shorts read into audioData.
     */
    private native String makeFingerprint(short[] audioData, int shortsRead, int normalizePercentile, int compressRange, int uncompressed);
       
    /**
     * Told once recording finishes without cancellation, just before the recorder is released.
     */
    public interface FingerprintProducerListener {
        public void onSubmittingResults();
    }
}
