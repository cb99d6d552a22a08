/*
 * Drives one call from address discovery to audio teardown. placeCall runs synchronously: it
 * ensures the long-term identity exists, learns the public address over STUN on the socket the
 * call will use, and exchanges a PeerInfo through the signaling server. It then picks a handshake
 * role and tries the local network, the public address and finally a server relay, before starting
 * speaker and microphone loops on background threads. The transport, keys and flags are volatile
 * fields. endCall clears them and releases the audio devices, and progress reaches the UI through
 * the status, connected and message callbacks.
 */
package app.dialer;

import app.crypto.BufferSpaceException;
import app.crypto.HandshakeRole;
import app.dradavan.ActiveState;
import app.dradavan.CallResponse;
import app.dradavan.ClientException;
import app.dradavan.HostSettings;
import app.dradavan.IdleState;
import app.dradavan.NoiseHandshake;
import app.dradavan.Paired;
import app.client.SignalClient;
import app.dradavan.StunParser;
import app.dradavan.StunResult;
import app.dradavan.StunSocket;
import app.voice.CallKeys;
import app.keys.CallRepository;
import app.signaling.PeerInfo;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import runtime.AppRuntime;

/** Runs one encrypted call's network, crypto and voice lifecycle. */
public final class CallSession {

    /**
     * Source of the 32-bit nonce each side sends to settle the handshake role.
     */
    public static final SecureRandom random = new SecureRandom();

    public static final byte[] magic = new byte[] {
        (byte) 'F', (byte) 'R', (byte) 'N', (byte) 'C'
    };

    /**
     * Set once placeCall opens the socket; endCall nulls it before closing it or handing it off.
     */
    public volatile StunSocket transport;

    /**
     * Non-null only between a completed handshake and endCall.
     */
    public volatile CallKeys keys;

    public volatile boolean active;

    public volatile boolean muted;

    /**
     * Not volatile; written by placeCall, and released and cleared by endCall.
     */
    public AudioRecord recorder;

    public AudioTrack player;

	public final Context context;

    public final Function1<String, Unit> statusCallback;

    public final Function0<Unit> connectedCallback;

    public final Function1<String, Unit> messageSink;

    public final Function0<Unit> hangupCallback;

    public CallSession(Context context, Function1<String, Unit> statusChange, Function0<Unit> onConnected, Function1<String, Unit> messageSink, Function0<Unit> onHangup) {

        this.context = context;
        this.statusCallback = statusChange;
        this.connectedCallback = onConnected;
        this.messageSink = messageSink;
        this.hangupCallback = onHangup;
    }

    public final void showMessage(String message) {
        messageSink.invoke(message);
    }

    public final boolean isMuted() {
        return muted;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** The callee's side: joins the rendezvous for the answered call and runs it. */
    public final void calleeHandleCall(int callId, String callerNumber) {
        new CallSetupTask(this, callId, callerNumber, 2).invoke();
    }

    /** The caller's side: rings the callee through the server, then runs the call. */
    public final void callerInitiateCall(String calleeNumber, int callId, String myNumber) {
        new CallSetupJob(this, calleeNumber, callId, myNumber).invoke();
    }

	/** Dials, waits for the peer's decision, negotiates keys and starts the encrypted audio. */
    public final void placeCall(SignalClient signalClient, int callId, String myNumber, String peerNumber, String waitingMessage, long connectTimeoutMs)
            throws BufferSpaceException, IOException, GeneralSecurityException, InterruptedException {
		// Double-checked locking: the unlocked read skips the lock once the identity exists, and
		// the re-read under IDENTITY_LOCK stops two threads from both creating it; the application
		// context avoids holding an activity.
		AppIdentity lock = AppIdentity.IDENTITY_LOCK;
		Context context = this.context;
		CallRepository callRepository = AppIdentity.identity;
		if (callRepository == null) {
			synchronized (lock) {
				callRepository = AppIdentity.identity;
				if (callRepository == null) {
					Context applicationContext = context.getApplicationContext();
					callRepository = AppIdentity.loadOrCreateIdentity(applicationContext);
					AppIdentity.identity = callRepository;
				}
			}
		}

		// Port 0 lets the system pick a free port. The same socket serves STUN and the call, so
		// the public mapping STUN reports belongs to the socket the peer will reach.
		DatagramSocket socket = new DatagramSocket(0);

		StunSocket transport = new StunSocket(socket);

		this.transport = transport;

		this.statusCallback.invoke("Discovering network address\u2026");

		// STUN binding request: type 0x0001, empty body, magic cookie 0x2112A442, 12-byte transaction id
		byte[] transactionId = new byte[12];
		StunParser.random.nextBytes(transactionId);
		byte[] request = new byte[20];
		byte zero = (byte) 0;
		request[0] = zero;
		request[1] = (byte) 1;
		request[2] = zero;
		request[3] = zero;
		request[4] = (byte) 0x21;
		request[5] = (byte) 0x12;
		request[6] = (byte) 0xA4;
		request[7] = (byte) 0x42;
		System.arraycopy(transactionId, 0, request, 8, 12);
		// The prior timeout is restored in finally so the 3-second limit bounds only the STUN
		// reply; a timeout becomes null, while other I/O errors propagate out of placeCall.
		int previousTimeout = socket.getSoTimeout();
		StunResult stunResult;
		try {
			socket.setSoTimeout(3000);
			InetAddress stunServer = InetAddress.getByName(HostSettings.stunHost);
			socket.send(new DatagramPacket(request, 20, stunServer, HostSettings.stunPort));
			byte[] response = new byte[512];
			DatagramPacket packet = new DatagramPacket(response, 512);
			socket.receive(packet);
			// The transaction id goes to the parser along with the received length; a null result
			// ends the attempt just as a timeout does.
			stunResult = StunParser.parseMessage(response, packet.getLength(), transactionId);
		} catch (SocketTimeoutException timeout) {
			stunResult = null;
		} finally {
			socket.setSoTimeout(previousTimeout);
		}

		if (stunResult == null) {

            showMessage("Could not discover a reachable address (STUN failed)");
            return;
        }

		String stunAddress = stunResult.address.getHostAddress();

		if (stunAddress == null) {

            showMessage("Could not determine a sendable address");
            return;
        }

		// Each side draws its own random nonce; comparing the two later decides who initiates.
		int nonce = CallSession.random.nextInt();

        String localAddress;

		// the route towards a public host reveals this device's own LAN address
		try (DatagramSocket probe = new DatagramSocket()) {
			// Connecting a UDP socket sends no packet; it only selects a route, which makes
			// getLocalAddress report the outgoing interface's address. Any failure leaves
			// localAddress null, so the peer skips the local-network attempt.
			probe.connect(InetAddress.getByName(HostSettings.routeProbeHost), 53);
			InetAddress localInet = probe.getLocalAddress();
			localAddress = localInet != null ? localInet.getHostAddress() : null;
		} catch (Exception e) {
			localAddress = null;
		}

		// An empty own number is sent as null.
		PeerInfo myInfo = new PeerInfo(callId, stunAddress, stunResult.port, nonce, localAddress, transport.socket.getLocalPort(), myNumber.length() == 0 ? null : myNumber, null);

		this.statusCallback.invoke(waitingMessage);

			// runBlocking holds this thread until timedConnect, given connectTimeoutMs, returns a
			// decision.
			CallResponse decision = (CallResponse)
				BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> TimedConnectContinuationKt.timedConnect(signalClient, connectTimeoutMs, myInfo,

				continuation));

        // A null decision is treated as ActiveState, which is reported as no answer.
        if (decision == null) {

            decision = ActiveState.INSTANCE;
        }

		if (decision instanceof Paired) {
			PeerInfo peer = ((Paired) (decision)).peer;
			int peerNonce = peer.roleNonce;
			// the side with the lower unsigned nonce initiates the handshake
			long ownValue = nonce & 0xFFFFFFFFL;
			long peerValue = peerNonce & 0xFFFFFFFFL;
			HandshakeRole role;
			if (ownValue < peerValue) {
				role = HandshakeRole.INITIATOR;
			} else if (ownValue > peerValue) {
				role = HandshakeRole.RESPONDER;
			} else {
				role = null;
			}
			// Equal nonces leave no initiator, so the attempt ends and the user retries.
			if (role == null) {
				showMessage("Role negotiation collided, please try again");
				return;
			}

			String peerLocalAddress = peer.localAddress;
			Integer peerLocalPort = peer.localPort;
			// Matching public addresses suggest both devices sit behind the same NAT, and that is
			// the only case where the local path is tried.
			boolean sameNetwork = stunAddress.equals(peer.address);
			CallKeys callKeys;
			// try the local network first, then the public address, then the relay
			try {
				if (sameNetwork && peerLocalAddress != null && peerLocalPort != null) {
					statusCallback.invoke("Connecting via local network\u2026");
					InetAddress localPeer = InetAddress.getByName(peerLocalAddress);
					int localPort = peerLocalPort;
					transport.socket.connect(localPeer, localPort);
					try {
						callKeys = NoiseHandshake.perform(transport, role, callRepository, 2, 8);
					} catch (ClientException localFailure) {
						statusCallback.invoke("Connecting\u2026");
						InetAddress publicPeer = InetAddress.getByName(peer.address);
						int publicPort = peer.port;
						transport.socket.connect(publicPeer, publicPort);
						callKeys = NoiseHandshake.perform(transport, role, callRepository, 0, 24);
					}
				} else {
					statusCallback.invoke("Connecting\u2026");
					InetAddress publicPeer = InetAddress.getByName(peer.address);
					int publicPort = peer.port;
					transport.socket.connect(publicPeer, publicPort);
					callKeys = NoiseHandshake.perform(transport, role, callRepository, 0, 24);
				}
			} catch (ClientException directFailure) {
				try {
					statusCallback.invoke("Relaying through signaling server\u2026");
					// The embedded Base64 string is decoded into the bytes given to connectSigned;
					// a blank string would yield an empty array instead.
					String key = "3gcgV9yrS/2ReAUiLNSUz2KDOmvVIKtzwrVqvj7kxd8=";
					if (key.trim().isEmpty()) {
						key = null;
					}
					byte[] decodedKey = null;
					if (key != null) {
						decodedKey = Base64.decode(key, Base64.DEFAULT);
					}
					byte[] spk = decodedKey == null ? new byte[0] : decodedKey;

					// The relay host comes from the dradavan_config preferences, falling back to
					// signaling.example when unset.
					String serverHost = this.context
						.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
						.getString("server_host", "signaling.example");
					InetAddress serverAddr =
						InetAddress.getByName(serverHost != null ? serverHost : "signaling.example");

            		transport.connectSigned(serverAddr, callId, spk);
					callKeys = NoiseHandshake.perform(transport, role, callRepository, 0, 24);
				} catch (ClientException relayFailure) {
					// Only a relay failure reaches this message; errors other than ClientException
					// from any stage propagate to the caller.
					showMessage(peerNumber + " is unreachable");
					return;
				}
			}

			// The sas value from the handshake is shown for users to compare. keys is stored
			// before connectedCallback runs, and active is set after it.
			this.statusCallback.invoke("Encrypted call active \u2014 verify: " + callKeys.sas);
			this.keys = callKeys;
			this.connectedCallback.invoke();
			this.active = true;
			// Playback is 8 kHz mono 16-bit PCM; the 1600-byte floor equals 800 samples, or 100 ms
			// at 8000 samples per second.
			int playRate = 8000;
			int playEncoding = AudioFormat.ENCODING_PCM_16BIT;
			int playMinBuffer = AudioTrack.getMinBufferSize(playRate, AudioFormat.CHANNEL_OUT_MONO, playEncoding);
			AudioTrack track = (new AudioTrack.Builder()
				.setAudioAttributes((new AudioAttributes.Builder())
					.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build())).setAudioFormat((new AudioFormat.Builder())
					.setSampleRate(playRate)
					.setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
					.setEncoding(playEncoding)
					.build())
				.setBufferSizeInBytes(Math.max(playMinBuffer, 1600))
				.setTransferMode(AudioTrack.MODE_STREAM)
				.build();
			this.player = track;
			track.play();
			// The speaker loop starts before the microphone is opened, so a microphone failure
			// below leaves received audio playing.
			AppRuntime.runAsync("dradavan-call-speaker", new CallAudioLoop(this,
					transport, callKeys, track));
			int voiceCommunication = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
			int recordRate = 8000;
			int channelConfig = AudioFormat.CHANNEL_IN_MONO;
			int encoding = AudioFormat.ENCODING_PCM_16BIT;
			// The 8000-byte floor is 4000 16-bit samples, half a second of audio at 8 kHz.
			int recordMinBuffer = AudioRecord.getMinBufferSize(recordRate, channelConfig, encoding);

			AudioRecord recorder;
			try {
				recorder = new AudioRecord(voiceCommunication, recordRate, channelConfig, encoding,
					Math.max(recordMinBuffer, 8000));
			} catch (SecurityException permissionError) {
				Log.e("DradavanCallSession", "RECORD_AUDIO not granted", permissionError);
				return;
			}

			// An uninitialized recorder is released and never stored, so endCall does not touch
			// it.
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				Log.e("DradavanCallSession", "AudioRecord failed to initialize");
				recorder.release();
			} else {
				this.recorder = recorder;
				recorder.startRecording();
				AppRuntime.runAsync("dradavan-call-mic", new CallAudioLoop(this,
						recorder, transport, callKeys, 0));
			}

			return;
		} else if (decision instanceof IdleState) {
			this.showMessage(peerNumber + " declined the call");
			return;
		} else if (decision instanceof ActiveState) {
			this.showMessage("No answer");
			return;
		} else {
			// Paired, IdleState and ActiveState are the handled outcomes; anything else is a logic
			// error.
			throw new IllegalStateException("unexpected signal outcome " + decision);
		}
	}

    /**
     * Each resource is read into a local and its field nulled, so a second call finds nothing to
     * stop or close.
     */
    public final void endCall(boolean sendHangup) {

        this.active = false;

        AudioRecord audioRecord = this.recorder;

        if (audioRecord != null) {

            audioRecord.stop();

            audioRecord.release();
        }

        this.recorder = null;

        AudioTrack audioTrack = this.player;

        if (audioTrack != null) {

            audioTrack.stop();

            audioTrack.release();
        }

        this.player = null;

        // Keys and transport are captured before the fields are nulled, so the hangup notice can
        // still use them.
        CallKeys callKeys = this.keys;

        StunSocket transportLocal = this.transport;

        this.transport = null;

        this.keys = null;

        // A hangup is sent only when a handshake finished. Otherwise, including when sendHangup is
        // false, the socket is closed here at once.
        if (sendHangup && callKeys != null && transportLocal != null) {

            // The transport is handed to the background job rather than closed here.
            BackgroundJob hangupTask = new BackgroundJob(transportLocal, 0, callKeys);

            AppRuntime.runAsync("dradavan-call-hangup-notify", hangupTask);

        } else if (transportLocal != null) {

            transportLocal.close();
        }
    }

}
