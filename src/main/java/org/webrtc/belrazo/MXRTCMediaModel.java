/*
 * Wraps one native audio-conference provider behind a process-wide singleton: createInst loads the
 * native library and builds the instance, getInst hands it out, and releaseInst destroys the
 * native provider and drops the instance. Each control method passes the integer handle returned
 * at construction to a matching native method, while the on-prefixed methods pass network,
 * stream-status and volume events on to the registered MXRTCMediaModelCallback. A Java-side
 * conference state backs hasAudioConference, and the two log tracers created here are handed to
 * the native side and can later receive listeners and a log level.
 */
package org.webrtc.belrazo;

import android.content.Context;
import android.util.Log;

import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.MXServerLogTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

public class MXRTCMediaModel {
    private static final String TAG_LOG = "MXAUDIO_JAVA";
    /**
     * Set only after System.loadLibrary returns, so a failed load leaves it false and the next
     * call tries again.
     */
    private static boolean gIsLibraryLoaded = false;
	private static MXRTCMediaModel g_inst = null;
	private Context mContext = null;
	private MXRTCMediaModelCallback mViewCallback = null;

	/**
	 * Native provider handle; 0 means none, either because construction failed or because
	 * releaseMe ran.
	 */
	private int mNativeHandle = 0;
    private MXServerLogTracer mServerLogTracer = null;
    private MXNativeLogTracer mClientLogTracer = null;
    
	enum AudioConfState {
		Audio_None,
		Audio_Left,
		Audio_Joining,
		Audio_Joined
	}		
	/**
	 * Starts at Audio_None and is changed only by joinAudioConference (to Audio_Joining) and
	 * leaveAudioConference (to Audio_Left).
	 */
	private AudioConfState mAudioConfState;	
	
	public static void loadSharedLibrary() {
		if(gIsLibraryLoaded) {
			return;
		}
		
		Log.w(TAG_LOG, "System.loadLibrary");
		System.loadLibrary("mxaudio");		
		gIsLibraryLoaded = true;
	}	
	
	public static class MXRTCExcpetion extends Exception {
		private static final long serialVersionUID = 1L;
	
		public MXRTCExcpetion(String detailMsg) {
			super(detailMsg);
		}	
	}
		
	/**
	 * The library is loaded before construction so the native call in the constructor can link.
	 * Returns true whenever it does not throw; a second call while an instance exists keeps the
	 * old instance and ignores the new context.
	 */
	public static boolean createInst(Context context) throws MXRTCExcpetion {
		loadSharedLibrary();

		if(g_inst == null) {
			g_inst = new MXRTCMediaModel(context);
		}
		
		return true;
	}
	
	/**
	 * Null before a successful createInst and after releaseInst.
	 */
	public static MXRTCMediaModel getInst() {
		return g_inst;
	}
	
	/**
	 * The native provider is destroyed before the reference is dropped; with no instance, only the
	 * reference reset and gc request happen.
	 */
	public static void releaseInst() {
		if(g_inst != null) {
			g_inst.releaseMe();
		}
		
		g_inst = null;
		
		//Force GC
		System.gc();
	}

	private MXRTCMediaModel(Context context) throws MXRTCExcpetion {
		mContext = context;
		mServerLogTracer = new MXServerLogTracer();
		mClientLogTracer = new MXNativeLogTracer();		
		
		//Set default state to none
		mAudioConfState = AudioConfState.Audio_None;		

		// A null context is rejected before the native call; otherwise its application info
		// supplies the native library directory.
		if(context == null) {
			throw new MXRTCExcpetion("Invalid context");
		}

		mNativeHandle = NCreateNativeProvider(mContext, context.getApplicationInfo().nativeLibraryDir, mServerLogTracer, mClientLogTracer);
		// When construction throws, createInst propagates the exception and g_inst stays null.
		if(mNativeHandle == 0) {		
			mClientLogTracer.e(TAG_LOG, "MXRTCMediaModel Can't create Native AudioProivder Object");
			throw new MXRTCExcpetion("Can't create Native AudioProivder Object");
		}
	}	
	
	private void releaseMe() {
		NDestroyNativeProvider(mNativeHandle);

		// With the callback cleared, the event handlers below drop every event.
		mViewCallback = null;
		mNativeHandle = 0;		
	}

    public void setOnServerLogListener(OnServerLogListener listener){
        mClientLogTracer.i(TAG_LOG, "setOnServerLogListener listener=" + listener);
        if(null != mServerLogTracer) {
            mServerLogTracer.setOnServerLogListener(listener);
        }
    }

    public void setOnNativeLogListener(OnNativeLogListener listener){
        mClientLogTracer.i(TAG_LOG, "setOnNativeLogListener listener=" + listener);
        if(null != mClientLogTracer) {
            mClientLogTracer.setOnLogListener(listener);
        }
    }

    public void setNativeLogLevel(MXLogLevel level) {
        mClientLogTracer.i(TAG_LOG, "setNativeLogLevel level=" + level);
        if(null != mClientLogTracer) {
            mClientLogTracer.setLogLevel(level);
        }
    }

	public void setCallback(MXRTCMediaModelCallback callback) {
		mViewCallback = callback;
	}
	
	public boolean hasAudioConference() {
		// True while joining or joined; Audio_None and Audio_Left both count as no conference.
		if((mAudioConfState == AudioConfState.Audio_Joining) || (mAudioConfState == AudioConfState.Audio_Joined)){
			return true;
		}
		
		return false;
	}
	
	public boolean joinAudioConference(MXAudioConfConfig audioConfConfig, MXNetworkProxy networkProxy) {
		mClientLogTracer.w(TAG_LOG, "joinAudioConference config=" + audioConfConfig.toString());

		// The state is set before the native join, so it reads Audio_Joining even if NJoinAudio
		// returns false.
		mAudioConfState = AudioConfState.Audio_Joining;
		return NJoinAudio(mNativeHandle, audioConfConfig, networkProxy);
	}

	public void leaveAudioConference() {
		mClientLogTracer.w(TAG_LOG, "leaveAudioConference");
		mAudioConfState = AudioConfState.Audio_Left;
		NLeaveAudio(mNativeHandle);
	}

	public void muteAudio() {
		mClientLogTracer.w(TAG_LOG, "muteAudio");
		NMuteAudio(mNativeHandle);
	}
	
	public void unmuteAudio() {
		mClientLogTracer.w(TAG_LOG, "unmuteAudio");
		NUnmuteAudio(mNativeHandle);
	}
	
	public boolean sendDTMF(char dtmf) {
		mClientLogTracer.w(TAG_LOG, "sendDTMF");
		// Only a native result of exactly 1 counts as sent; any other value gives false.
		return (NSendDTMF(mNativeHandle, dtmf) == 1) ? true : false;
	}
	
	public boolean isMuted() {
		return NIsMuted(mNativeHandle);
	}
	
	public long getSSRC() {
		return NGetSSRC(mNativeHandle);
	}
	
	public int setEcStatus(int ecMode) {
		return NSetEcStatus(mNativeHandle, ecMode);
	}
	
	public int setAecmMode(int aecMode, boolean bCNG) {
		return NSetAecmMode(mNativeHandle, aecMode, bCNG);
	}

	/**
	 * Each event handler below forwards its arguments unchanged to the view callback when one is
	 * set, and otherwise drops the event.
	 */
	public void onACNetworkIndication(int connType, int latency, int lossratio) {
		if(mViewCallback != null) {
			mViewCallback.onACNetworkIndication(connType, latency, lossratio);
		}
	}

	public void onACRostersNetwork(MXRosterNetwork[] rostersNetwork) {
		if(mViewCallback != null) {
			mViewCallback.onACRostersNetwork(rostersNetwork);
		}
	}

	public void onACStreamActivedSpeakers(long[] activeSpeakers){
		mClientLogTracer.i(TAG_LOG, "onACStreamActivedSpeakers ");
		if(mViewCallback != null) {
			mViewCallback.onACStreamActivedSpeakers(activeSpeakers);
		}
	}

	public void onACStreamStatusJoined() {
		mClientLogTracer.i(TAG_LOG, "onACStreamStatusJoined ");
		if(mViewCallback != null) {
			mViewCallback.onACStreamStatusJoined();
		}
	}
	
	public void onACStreamStatusJoining() {
		mClientLogTracer.i(TAG_LOG, "onACStreamStatusJoining ");
		if(mViewCallback != null) {
			mViewCallback.onACStreamStatusJoining();
		}
	}
	
	public void onACStreamStatusLeft() {
		mClientLogTracer.i(TAG_LOG, "onACStreamStatusLeft ");
		if(mViewCallback != null) {
			mViewCallback.onACStreamStatusLeft();
		}
	}		

	public void onACStreamStatusError(int iError, int aErrorType) {
		mClientLogTracer.i(TAG_LOG, "onACStreamStatusError ");
		if(mViewCallback != null) {
			mViewCallback.onACStreamStatusError(iError, aErrorType);
		}
	}
	
	public void onACDeviceVolumeLevel(long aPlaybackVolume, long aRecordingLevel){
		mClientLogTracer.i(TAG_LOG, "onACDeviceVolumeLevel ");
		if(mViewCallback != null) {
			mViewCallback.onACDeviceVolumeLevel(aPlaybackVolume, aRecordingLevel);
		}		
	}

	/**
	 * Every native method takes the provider handle from NCreateNativeProvider as its first
	 * argument.
	 */
	private native boolean NJoinAudio(int audioProvider, MXAudioConfConfig audioConfConfig, MXNetworkProxy networkProxy);
	private native void NLeaveAudio(int audioProvider);

	private native int NSendDTMF(int audioProvider, char dtmf);
	private native void NMuteAudio(int audioProvider);
	private native void NUnmuteAudio(int audioProvider);
	private native boolean NIsMuted(int audioProvider);
	private native long NGetSSRC(int audioProvider);

	private native int NSetEcStatus(int audioProvider, int ecMode);
	private native int NSetAecmMode(int audioProvider, int aecfMode, boolean bCNG);
	
	//Creates the native audio provider object
	private native int NCreateNativeProvider(Context context, String libDir, MXServerLogTracer serverLogTracer, MXNativeLogTracer clientLogTracer);
	//Use for clean up the native audio provider object
	private native void NDestroyNativeProvider(int audioProvider);
}
