/*
 * Connects one media room at a time (camera broadcast, screen share, video watching or voice chat)
 * to a game engine. Room events go either to a Unity object by reflection or to native JNI
 * methods. The public start, stop and mic/speaker/sensitivity setters post their work to the main
 * thread through execute, and every start method disposes the previous room first. Each stats
 * delivery from the room is flattened into five newline-separated text blocks and passed only to
 * native code. Voice effect, filter, factor and gain settings are delegated to the
 * PurpleCommunityLive singleton.
 */
package com.sybenex.sdk.community.ges;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sybenex.sdk.community.live.PurpleCommunityLive;
import com.sybenex.sdk.community.live.PurpleCommunityLiveError;
import com.sybenex.sdk.community.live.media.CameraBroadcastRoomFactory;
import com.sybenex.sdk.community.live.media.MediaRoomFactory;
import com.sybenex.sdk.community.live.media.ScreenShareRoomFactory;
import com.sybenex.sdk.community.live.media.VideoWatchingRoomFactory;
import com.sybenex.sdk.community.live.media.VoiceChatRoomFactory;
import com.sybenex.sdk.community.live.media.apprtc.CpuMonitor;
import com.sybenex.sdk.community.live.media.room.MediaRoom;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.RTVCEffect;
import org.webrtc.StatsReport;

public class CommunityLiveSupport
{
	private static final String TAG = CommunityLiveSupport.class.getSimpleName();
	/**
	 * Bound to the main looper in the constructor, so every Runnable passed to execute runs on the
	 * main thread in the order it was posted.
	 */
	private final Handler mainThreadHandler;

	/**
	 * Replaced each time setStatsListener runs; it stays null when CpuMonitor is not supported,
	 * and then the stats text has no CPU line.
	 */
	private CpuMonitor cpuMonitor;

	/**
	 * Method names called on the Unity object through UnitySendMessage.
	 */
	private final String mediaRoomStartedCallbackName = "OnMediaRoomStarted";
	private final String mediaRoomStoppedCallbackName = "OnMediaRoomStopped";
	private final String mediaRoomErrorCallbackName = "OnMediaRoomError";
	private final String onReceiveDataChannelCallbackName = "OnReceiveDataChannel";
	/**
	 * Unity GameObject name set by setCallback; while it is null or empty, events go to the native
	 * methods instead.
	 */
	private String unityCallbackObject = null;

	/**
	 * The only current room, created and replaced inside Runnables posted by execute.
	 */
	private MediaRoom mediaRoom;

	/**
	 * Shared by every room the start methods create. Each handler uses Unity when a Unity context
	 * exists and unityCallbackObject is non-empty, and the matching native method otherwise.
	 */
	private final MediaRoom.Callback mMediaRoomCallback = new MediaRoom.Callback()
	{
		@Override
		public void onError(MediaRoom mediaRoom, PurpleCommunityLiveError error)
		{
			if (GameEngineUtils.getUnityContext() != null && !TextUtils.isEmpty(unityCallbackObject))
			{
				// Unity receives the error as one JSON string, while the native path gets domain
				// name, uri, code and message as separate arguments.
				sendMessageToUnity(unityCallbackObject, mediaRoomErrorCallbackName, error.toJsonString());
			} else
			{
				nativeMediaRoomOnError(
						error.domain.name(),
						error.uri,
						error.error,
						error.message
				);
			}
		}

		@Override
		public void onStarted(MediaRoom mediaRoom)
		{
			if (GameEngineUtils.getUnityContext() != null && !TextUtils.isEmpty(unityCallbackObject))
			{
				// With null data, sendMessageToUnity passes an empty string to Unity.
				sendMessageToUnity(unityCallbackObject, mediaRoomStartedCallbackName, null);
			} else
			{
				nativeMediaRoomOnStarted();
			}
		}

		@Override
		public void onStopped(MediaRoom mediaRoom)
		{
			if (GameEngineUtils.getUnityContext() != null && !TextUtils.isEmpty(unityCallbackObject))
			{
				sendMessageToUnity(unityCallbackObject, mediaRoomStoppedCallbackName, null);
			} else
			{
				nativeMediaRoomOnStopped();
			}
		}
	};

	/**
	 * Attached only to voice chat rooms.
	 */
	private final MediaRoom.OnPeerConnectionDataChannelListener dataChannelListener = new MediaRoom.OnPeerConnectionDataChannelListener()
	{
		@Override
		public void onAudioSending(String recvPeerId, List<String> sendPeerIds)
		{
		}

		@Override
		public void onRawData(String peerId, String rawData)
		{
			CLog.d(TAG, "dataChannel : onRawData (peerId=%s, rawData=%s)", peerId, rawData);
			if (GameEngineUtils.getUnityContext() != null && !TextUtils.isEmpty(unityCallbackObject))
			{
				// Peer id and payload are joined with "|", so peer "p1" with data "hi" reaches
				// Unity as "p1|hi".
				sendMessageToUnity(unityCallbackObject, onReceiveDataChannelCallbackName, String.join("|", peerId, rawData));
			} else
			{
				nativeOnReceiveDataChannel(peerId, rawData);
			}
		}
	};

	/**
	 * Used by each start method before it creates a new room.
	 */
	private void disposeExistRoom()
	{
		// The callback is detached before stop here, whereas stopMediaRoom stops the room with the
		// callback still attached.
		if (mediaRoom != null)
		{
			mediaRoom.removeCallback();
			mediaRoom.stop();
			mediaRoom = null;
		}
	}

	private void execute(Runnable r)
	{
		// Work is always posted rather than run inline, so callers return before it runs, even
		// when they are already on the main thread.
		if (mainThreadHandler != null)
		{
			mainThreadHandler.post(r);
		}
	}

	private Map<String, String> getReportMap(StatsReport report)
	{
		// Maps each stat name to its value; if a name repeats, the last value is kept.
		Map<String, String> reportMap = new HashMap<>();
		for (StatsReport.Value aValue : report.values)
		{
			reportMap.put(aValue.name, aValue.value);
		}
		return reportMap;
	}

	public boolean isStarted()
	{
		CLog.d(TAG, "isStarted");
		// Reads mediaRoom without posting, so right after a start call it can still report the
		// previous room until the posted start runs.
		if (mediaRoom != null)
		{
			return mediaRoom.isStarted();
		}
		return false;
	}

	/**
	 * Read only when a voice chat room is built, so a change does not reach a room that is already
	 * running.
	 */
	private boolean useAutoGainControl = true;
	public boolean isUseAutoGainControl()
	{
		CLog.d(TAG, "isUseAutoGainControl (enable=%s)", useAutoGainControl);
		return useAutoGainControl;
	}

	public void setAudioInputSensitivity(int db)
	{
		CLog.d(TAG, "setAudioInputSensitivity : %d", db);
		execute(() -> {
			// Applied only if a room exists when the Runnable runs; unlike mic and speaker, the
			// value is not kept for later rooms.
			if (mediaRoom != null)
			{
				mediaRoom.setAudioInputSensitivity(db);
			}
		});
	}

	public void setAutoGainControl(boolean enable)
	{
		CLog.d(TAG, "setAutoGainControl (enable=%s)", enable);
		useAutoGainControl = enable;
	}

	// Is enabled mic.
	private boolean _enabledMic = true;
	public boolean isEnabledMic()
	{
		return _enabledMic;
	}
	public void setEnableMic(boolean enable)
	{
		CLog.d(TAG, "setEnableMic : %b", enable);
		// Stored at once, so a later startVoiceChat without flags picks it up even before this
		// posted update has run.
		_enabledMic = enable;

		execute(() -> {
			if (mediaRoom != null)
			{
				mediaRoom.setEnabledMic(enable);
			}
		});
	}

	// Is enabled speaker.
	private boolean _enabledSpeaker = true;
	public boolean isEnabledSpeaker()
	{
		return  _enabledSpeaker;
	}
	public void setEnableSpeaker(boolean enable)
	{
		CLog.d(TAG, "setEnableSpeaker : %b", enable);
		_enabledSpeaker = enable;

		execute(() -> {
			if (mediaRoom != null)
			{
				mediaRoom.setEnabledSpeaker(enable);
			}
		});
	}

	public void startCameraBroadcast(String url, String broadcastKey)
	{
		CLog.d(TAG, "startVoiceChat (url=%s)", url);
		execute(() -> {

			disposeExistRoom();
			// The factory receives the shared callback, and the stats listener is attached before
			// start.
			mediaRoom = MediaRoomFactory.create(new CameraBroadcastRoomFactory(url, broadcastKey, mMediaRoomCallback));
			setStatsListener(mediaRoom);
			mediaRoom.start();
		});
	}
	public void startScreenShare(String url, String broadcastKey)
	{
		CLog.d(TAG, "startScreenShare (url=%s)", url);
		execute(() -> {
			disposeExistRoom();
			mediaRoom = MediaRoomFactory.create(new ScreenShareRoomFactory(url, broadcastKey, mMediaRoomCallback));
			setStatsListener(mediaRoom);
			mediaRoom.start();
		});
	}
	public void startVideoWatching(String url, String broadcastKey)
	{
		CLog.d(TAG, "startVideoWatching (url=%s)", url);
		execute(() -> {
			disposeExistRoom();
			mediaRoom = MediaRoomFactory.create(new VideoWatchingRoomFactory(url, broadcastKey, mMediaRoomCallback));
			setStatsListener(mediaRoom);
			mediaRoom.start();
		});
	}
	public void startVoiceChat(String url, String broadcastKey)
	{
		// Uses the stored flags, which start as true and are reset to true by stopMediaRoom.
		startVoiceChat(url, broadcastKey, _enabledMic, _enabledSpeaker);
	}
	public void startVoiceChat(String url, String broadcastKey, boolean isEnableMic, boolean isEnableSpeaker)
	{
		CLog.d(TAG, "startVoiceChat (url=%s)", url);
		execute(() -> {

			// The previous room is disposed before a new one is created.
			disposeExistRoom();

			mediaRoom = MediaRoomFactory.create(new VoiceChatRoomFactory(url, broadcastKey, mMediaRoomCallback));
			mediaRoom.setOnPeerConnectionDataChannelListener(dataChannelListener);
			// Gain control, mic and speaker are applied to the new room before start.
			mediaRoom.useAutoGainControl(useAutoGainControl);
			mediaRoom.setEnabledMic(isEnableMic);
			mediaRoom.setEnabledSpeaker(isEnableSpeaker);
			setStatsListener(mediaRoom);

			mediaRoom.start();
		});
	}
	public void stopMediaRoom()
	{
		CLog.d(TAG, "stopMediaRoom");
		execute(() -> {

			// The callback stays attached here, unlike in disposeExistRoom.
			if (mediaRoom != null)
			{
				mediaRoom.stop();
				mediaRoom = null;
			}

			// Mic and speaker flags are reset even when no room existed.
			_enabledMic = true;
			_enabledSpeaker = true;
		});
	}

	public void setEffect(int value)
	{
		// The integer is mapped with RTVCEffect.Type.fromInteger, and getEffect maps back with
		// toInteger.
		PurpleCommunityLive.INSTANCE.setEffect(RTVCEffect.Type.fromInteger(value));
	}

	public int getEffect()
	{
		return PurpleCommunityLive.INSTANCE.getEffect().toInteger();
	}

	public void setUseDenoiseFilter(boolean enable)
	{
		PurpleCommunityLive.INSTANCE.setUseDenoiseFilter(enable);
	}

	public boolean getUseDenoiseFilter()
	{
		return PurpleCommunityLive.INSTANCE.getUseDenoiseFilter();
	}

	public void setUseFilter(boolean enable)
	{
		PurpleCommunityLive.INSTANCE.setUseFilter(enable);
	}

	public boolean getUseFilter()
	{
		return PurpleCommunityLive.INSTANCE.getUseFilter();
	}

	public void setFactor(float factor)
	{
		PurpleCommunityLive.INSTANCE.setFactor(factor);
	}

	public float getFactor()
	{
		return PurpleCommunityLive.INSTANCE.getFactor();
	}

	public void setGain(float gain)
	{
		PurpleCommunityLive.INSTANCE.setGain(gain);
	}

	public float getGain()
	{
		return PurpleCommunityLive.INSTANCE.getGain();
	}

	//JNI
	private native void nativeMediaRoomOnError(String domain, String uri, int err, String message);
	private native void nativeMediaRoomOnStarted();
	private native void nativeMediaRoomOnStopped();
	private native void nativeOnReceiveDataChannel(String peerId, String rawData);
	private native void nativeOnReceiveStatsReports(String encoderStat, String bweStat, String connectionStat, String videoSendStat, String videoRecvStat);
	//JNI END

	private void setStatsListener(MediaRoom mediaRoom)
	{
		// The previous monitor is dropped and a new one is made for each room when supported.
		if (cpuMonitor != null)
		{
			cpuMonitor = null;
		}

		if (CpuMonitor.isSupported())
		{
			cpuMonitor = new CpuMonitor(GameEngineUtils.findEngineContext());
		}

		// Every stats delivery is routed to updateEncoderStatistics along with its peer id.
		mediaRoom.setOnStatsLagacyListener(new MediaRoom.OnStatsLagacyListener() {
			@Override
			public void onStatsDelivered(String peerId, StatsReport[] reports)
			{
				CommunityLiveSupport.this.updateEncoderStatistics(peerId, reports);
			}
		});
	}

	/**
	 * Sorts each report into one of four branches. Matching reports add a block of lines to their
	 * builder: the report id, then one name=value line per value with "goog" removed from the
	 * name.
	 */
	private void updateEncoderStatistics(String peerId, final StatsReport[] reports)
	{
		StringBuilder encoderStat = new StringBuilder(128);
		StringBuilder bweStat = new StringBuilder();
		StringBuilder connectionStat = new StringBuilder();
		StringBuilder videoSendStat = new StringBuilder();
		StringBuilder videoRecvStat = new StringBuilder();
		String fps = null;
		String targetBitrate = null;
		String actualBitrate = null;

		// For peer "abc" this is "abcv0"; a send report counts only if its googTrackId contains
		// this text.
		String trackText = peerId + "v0";

		for (StatsReport report : reports)
		{
			if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send"))
			{
				// Send stats
				Map<String, String> reportMap = getReportMap(report);

				String trackId = reportMap.get("googTrackId");
				if (trackId != null && trackId.contains(trackText))
				{
					// When several send reports match, the frame rate of the last one is shown.
					fps = reportMap.get("googFrameRateSent");
					videoSendStat.append(report.id).append("\n");
					for (StatsReport.Value value : report.values)
					{
						String name = value.name.replace("goog", "");
						videoSendStat.append(name).append("=").append(value.value).append("\n");
					}
				}

			} else if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv"))
			{
				// Recv stats
				Map<String, String> reportMap = getReportMap(report);
				String frameWidth = reportMap.get("googFrameWidthReceived");
				// Receive reports without googFrameWidthReceived are skipped.
				if (frameWidth != null)
				{
					videoRecvStat.append(report.id).append("\n");
					for (StatsReport.Value value : report.values)
					{
						String name = value.name.replace("goog", "");
						videoRecvStat.append(name).append("=").append(value.value).append("\n");
					}
				}

			} else if (report.id.equals("bweforvideo"))
			{
				// BWE stats
				Map<String, String> reportMap = getReportMap(report);
				// Target and actual bitrate go into the encoder summary as well as the full BWE
				// block.
				targetBitrate = reportMap.get("googTargetEncBitrate");
				actualBitrate = reportMap.get("googActualEncBitrate");

				bweStat.append(report.id).append("\n");
				for (StatsReport.Value value : report.values)
				{
					// "Available" is also removed, so "googAvailableSendBandwidth" becomes
					// "SendBandwidth".
					String name = value.name.replace("goog", "").replace("Available", "");
					bweStat.append(name).append("=").append(value.value).append("\n");
				}

			} else if (report.type.equals("googCandidatePair"))
			{
				// Connection stats
				Map<String, String> reportMap = getReportMap(report);
				String activeConnection = reportMap.get("googActiveConnection");

				// Only the active candidate pair is listed.
				if (activeConnection != null && activeConnection.equals("true"))
				{
					connectionStat.append(report.id).append("\n");
					for (StatsReport.Value value : report.values)
					{
						String name = value.name.replace("goog", "");
						connectionStat.append(name).append("=").append(value.value).append("\n");
					}
				}
			}
		}

		// Summary lines appear only for values that were found; with none found and no CPU
		// monitor, encoderStat stays empty.
		if (fps != null)
		{
			encoderStat.append("Fps:  ").append(fps).append("\n");
		}

		if (targetBitrate != null)
		{
			encoderStat.append("Target BR: ").append(targetBitrate).append("\n");
		}

		if (actualBitrate != null)
		{
			encoderStat.append("Actual BR: ").append(actualBitrate).append("\n");
		}

		if (cpuMonitor != null)
		{
			// The CPU line is current/average usage followed by the frequency scale, with no
			// trailing newline.
			encoderStat.append("CPU%: ")
					.append(cpuMonitor.getCpuUsageCurrent())
					.append("/")
					.append(cpuMonitor.getCpuUsageAverage())
					.append(". Freq: ")
					.append(cpuMonitor.getFrequencyScaleAverage());
		}

		// Sent on every delivery, even with all blocks empty, and only to native code, never to
		// Unity.
		nativeOnReceiveStatsReports(encoderStat.toString(), bweStat.toString(), connectionStat.toString(), videoSendStat.toString(), videoRecvStat.toString());
	}  // updateEncoderStatistics() end

	public int getAudioInputSensitivity()
	{
		// Reads the room directly, not through the main thread; -50 is returned when there is no
		// room.
		if (mediaRoom != null)
		{
			return mediaRoom.getAudioInputSensitivity();
		}
		return -50;
	}

	private void sendMessageToUnity(String object, String callback, String data)
	{
		try
		{
			CLog.d(TAG, "object = " + object + "  callbackName = " + callback + " message = " + data);
			// UnityPlayer is looked up by reflection, so any failure, such as the class being
			// absent, is logged and swallowed.
			Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
			// Null data is replaced by an empty string.
			unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(null, object, callback, data != null ? data : "");
		} catch (Exception ex)
		{
			CLog.e(TAG, ex);
		}
	}

	public CommunityLiveSupport()
	{
		mainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public void setCallback(String objectName)
	{
		// Setting null or an empty name routes later events back to the native methods.
		unityCallbackObject = objectName;
	}
}
