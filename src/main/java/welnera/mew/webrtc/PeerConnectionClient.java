/*
 * Runs one WebRTC call through a singleton. Callers queue jobs for factory setup, connection
 * setup, offer or answer, remote description, ICE candidates, bitrate, stats and capture control.
 * The jobs run one by one, in submission order. Engine callbacks are queued back through onEngine
 * and forwarded to the PeerConnectionEvents given at factory creation. The expected order is
 * createPeerConnectionFactory, then optionally setOnPeerConnectionCreated, then
 * createPeerConnection, then negotiation, and close() last. close() disposes the factory, so a new
 * call starts again at createPeerConnectionFactory.
 */
package welnera.mew.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioSource;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import welnera.mew.Application;
import welnera.mew.webrtc.callback.OnPeerConnectionCreated;

/**
 * One peer connection at a time. Engine work, engine callbacks and all state live on one executor thread, so a
 * close() queued by the previous session still reports to that session's events. Events are reported from that
 * thread; onPeerCreated is posted to the main thread.
 */
public class PeerConnectionClient {
    /**
     * Eager singleton, so every caller shares this instance and its one executor.
     */
    private static final PeerConnectionClient instance = new PeerConnectionClient();
    /**
     * A single thread runs the jobs one at a time in submission order, so the fields below need no
     * locking. It is a daemon thread, so it does not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PeerConnectionClient");
        thread.setDaemon(true);
        return thread;
    });
    private PeerConnectionFactory factory;
    private PeerConnectionParameters parameters;
    private PeerConnectionEvents events;
    private OnPeerConnectionCreated onPeerConnectionCreated;
    private PeerConnection peerConnection;
    private MediaConstraints sdpConstraints;
    private AudioSource audioSource;
    private VideoSource videoSource;
    private VideoCapturer videoCapturer;
    private boolean videoSourceStopped;
    private List<VideoRenderer.Callbacks> remoteRenders;
    // Remote candidates wait here until the remote description is set.
    private List<IceCandidate> queuedRemoteCandidates;
    /**
     * The repeating stats job, held so that enableStatsEvents and close() can cancel it.
     */
    private ScheduledFuture<?> statsTask;

    public static PeerConnectionClient getInstance() {
        return instance;
    }

    /**
     * Must be queued before createPeerConnection, which reads factory and parameters on the same
     * thread. The events stored here receive every later report, including the one from close().
     */
    public void createPeerConnectionFactory(final Context context, final PeerConnectionParameters parameters,
                                            final PeerConnectionEvents events) {
        executor.execute(() -> {
            this.parameters = parameters;
            this.events = events;
            PeerConnectionFactory.initializeAndroidGlobals(context, parameters.videoCodecHwAcceleration);
            factory = new PeerConnectionFactory();
        });
    }

    public void setOnPeerConnectionCreated(final OnPeerConnectionCreated onPeerConnectionCreated) {
        executor.execute(() -> this.onPeerConnectionCreated = onPeerConnectionCreated);
    }

    /**
     * Builds the connection with the app's ICE servers and one local stream. The stream holds an
     * audio track and, when a capturer is given, a video track rendered to localRender.
     * remoteRenders are kept for onAddStream.
     */
    public void createPeerConnection(final EglBase.Context renderEGLContext, final VideoRenderer.Callbacks localRender,
                                     final List<VideoRenderer.Callbacks> remoteRenders, final VideoCapturer videoCapturer) {
        executor.execute(() -> {
            this.remoteRenders = remoteRenders;
            this.videoCapturer = videoCapturer;
            videoSourceStopped = false;
            // A fresh list per session means candidates that arrive before setRemoteDescription
            // are held back instead of being added to the connection.
            queuedRemoteCandidates = new ArrayList<>();
            sdpConstraints = new MediaConstraints();
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            // Audio is requested from the peer unconditionally, and video only when
            // parameters.videoCallEnabled is true. These constraints are reused by createOffer and
            // createAnswer.
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                    String.valueOf(parameters.videoCallEnabled)));
            peerConnection = factory.createPeerConnection(Application.getInstance().getConfig().getIceServers(),
                    new MediaConstraints(), observer);
            MediaStream stream = factory.createLocalMediaStream("stream");
            audioSource = factory.createAudioSource(new MediaConstraints());
            stream.addTrack(factory.createAudioTrack("audio", audioSource));
            if (videoCapturer != null) {
                videoSource = factory.createVideoSource(videoCapturer);
                // Capture starts here with the parameters' width, height and fps; startVideoSource
                // reuses the same three values.
                videoCapturer.startCapture(parameters.videoWidth, parameters.videoHeight, parameters.videoFps);
                VideoTrack videoTrack = factory.createVideoTrack("video", videoSource);
                videoTrack.addRenderer(new VideoRenderer(localRender));
                stream.addTrack(videoTrack);
            }
            peerConnection.addStream(stream);
            // The listener is read on the executor thread after the stream is added, and its
            // callback is posted to the main looper. With no listener set, nothing is posted.
            final OnPeerConnectionCreated created = onPeerConnectionCreated;
            if (created != null) {
                new Handler(Looper.getMainLooper()).post(created::onPeerCreated);
            }
        });
    }

    public void createOffer() {
        // Relies on createPeerConnection having run. The created description comes back through
        // sdpObserver, which sets it locally and then reports it.
        executor.execute(() -> peerConnection.createOffer(sdpObserver, sdpConstraints));
    }

    public void createAnswer() {
        executor.execute(() -> peerConnection.createAnswer(sdpObserver, sdpConstraints));
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(() -> {
            // Candidates queued so far are added right after the remote description call, in
            // arrival order. Nulling the list then switches addRemoteIceCandidate to adding
            // candidates directly.
            peerConnection.setRemoteDescription(sdpObserver, sdp);
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            // A non-null queue means the remote description is not set yet, so the candidate
            // waits. Otherwise it goes straight to the connection.
            if (queuedRemoteCandidates != null) {
                queuedRemoteCandidates.add(candidate);
            } else {
                peerConnection.addIceCandidate(candidate);
            }
        });
    }

    public void setVideoMaxBitrate(final Integer maxBitrateKbps) {
        // Converts kbps to bps, so 1700 becomes 1,700,000. A null cap passes through as null, and
        // the minimum and current values are always left null.
        executor.execute(() -> peerConnection.setBitrate(null, null,
                maxBitrateKbps == null ? null : maxBitrateKbps * 1000));
    }

    public void enableStatsEvents(final boolean enable, final int periodMs) {
        executor.execute(() -> {
            // Any earlier stats job is cancelled first, so at most one runs. With enable false,
            // the call only stops reporting.
            if (statsTask != null) {
                statsTask.cancel(false);
                statsTask = null;
            }
            if (enable) {
                // The events are captured now, so reports keep going to this session's listener.
                // The job starts at once and repeats every periodMs on the same executor,
                // interleaving with queued work. A periodMs of zero or less makes
                // scheduleAtFixedRate throw IllegalArgumentException.
                final PeerConnectionEvents statsEvents = events;
                statsTask = executor.scheduleAtFixedRate(() -> peerConnection.getStats(
                        statsEvents::onPeerConnectionStatsReady, null), 0, periodMs, TimeUnit.MILLISECONDS);
            }
        });
    }

    public void stopVideoSource() {
        executor.execute(() -> {
            // The flag makes repeated calls do nothing: a second stopVideoSource finds
            // videoSourceStopped already true. With no capturer, as in an audio-only call, both
            // this method and startVideoSource do nothing.
            if (videoCapturer != null && !videoSourceStopped) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                videoSourceStopped = true;
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            // Restarts capture only if it was stopped, with the same size and rate that
            // createPeerConnection used.
            if (videoCapturer != null && videoSourceStopped) {
                videoCapturer.startCapture(parameters.videoWidth, parameters.videoHeight, parameters.videoFps);
                videoSourceStopped = false;
            }
        });
    }

    /**
     * Frees the connection, the camera and the factory, then reports onPeerConnectionClosed().
     */
    public void close() {
        executor.execute(() -> {
            // Stats are cancelled first, so no scheduled getStats runs against the connection
            // about to be disposed.
            if (statsTask != null) {
                statsTask.cancel(false);
                statsTask = null;
            }
            // Nulling the connection also makes onEngine drop later engine callbacks. The audio
            // source is freed only when a connection was created, since both come from
            // createPeerConnection.
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
                audioSource.dispose();
            }
            // Capture is stopped before the capturer is disposed, and the video source it fed is
            // freed afterwards.
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            // The factory goes last, after everything it created. A later session must queue
            // createPeerConnectionFactory again before createPeerConnection.
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            // The created-listener is cleared, so the next session must set its own. events is
            // kept so that the closed report below reaches this session's listener.
            onPeerConnectionCreated = null;
            events.onPeerConnectionClosed();
        });
    }

    // Engine callbacks hop to the executor; those arriving after close() are dropped.
    private void onEngine(Runnable runnable) {
        // The null check runs on the executor. A callback queued before close() runs normally; one
        // that reaches the queue after close() is skipped.
        executor.execute(() -> {
            if (peerConnection != null) {
                runnable.run();
            }
        });
    }

    /**
     * Forwards only ICE connection changes, new or removed ICE candidates, and added streams; the
     * other callbacks do nothing.
     */
    private final PeerConnection.Observer observer = new PeerConnection.Observer() {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            onEngine(() -> {
                // Only CONNECTED and DISCONNECTED produce events; other states, such as FAILED or
                // CLOSED, are not reported.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected();
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            onEngine(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            onEngine(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onAddStream(MediaStream stream) {
            onEngine(() -> {
                // Remote video is attached only when the stream carries exactly one video track.
                // Each remote render gets its own VideoRenderer on that track.
                if (stream.videoTracks.size() == 1) {
                    for (VideoRenderer.Callbacks remoteRender : remoteRenders) {
                        stream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRender));
                    }
                }
            });
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    };

    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            onEngine(() -> {
                // A created offer or answer is first set as the local description and then handed
                // to events for signalling. The outcome of setting it arrives in onSetSuccess or
                // onSetFailure.
                peerConnection.setLocalDescription(sdpObserver, sdp);
                events.onLocalDescription(sdp);
            });
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            // Failures reach events as text, and the prefix distinguishes a failed creation from a
            // failed set.
            onEngine(() -> events.onPeerConnectionError("createSDP error: " + error));
        }

        @Override
        public void onSetFailure(String error) {
            onEngine(() -> events.onPeerConnectionError("setSDP error: " + error));
        }
    };

    public static class DataChannelParameters {
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;

        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol,
                                     boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }

    /**
     * Call settings. This client applies video on/off, capture size and rate, the maximum bitrate and hardware
     * acceleration; the other values are kept as given.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled, loopback, tracing;
        public final int videoWidth, videoHeight, videoFps, videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration, videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing, aecDump, useOpenSLES;
        public final boolean disableBuiltInAEC, disableBuiltInAGC, disableBuiltInNS, enableLevelControl;
        public final DataChannelParameters dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth,
                                        int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled,
                                        int audioStartBitrate, String audioCodec, boolean noAudioProcessing,
                                        boolean aecDump, boolean useOpenSLES, boolean disableBuiltInAEC,
                                        boolean disableBuiltInAGC, boolean disableBuiltInNS,
                                        boolean enableLevelControl, DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    /**
     * These methods are called on the client's executor thread, not the main thread, so UI work
     * has to be posted by the implementation.
     */
    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }
}
