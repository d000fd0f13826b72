// Stand-in for the Agama EMP (QoE probe) client, whose implementation is native and not shipped: it opens no
// socket and only records the configuration, probe metadata, measurements, metadata, player states and
// streaming sessions it is given (readable through the getters below), never throwing from its constructor.
package tv.agama.emp.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.agama.emp.client.exception.ClientException;

public class EMPClient implements IEMPClient {

    private final Map<String, String> configuration = new LinkedHashMap<>();
    private final LogLevel logLevel;
    private final Map<ProbeMetadataKey, String> probeMetadata = new EnumMap<>(ProbeMetadataKey.class);
    private final Map<EmpMetadataKey, Object> metadata = new EnumMap<>(EmpMetadataKey.class);
    private final List<Object[]> measurements = new ArrayList<>();
    private final List<PlayerState> playerStates = new ArrayList<>();
    private final List<Object[]> sessions = new ArrayList<>();
    private boolean playbackActive;
    private ShutdownReason shutdownReason;
    private boolean released;

    /**
     * @param configuration "key=value;" pairs (aggregator host and port, report interval, operator id)
     * @param logLevel      level of the client's own log
     */
    public EMPClient(String configuration, LogLevel logLevel) throws ClientException {
        this.logLevel = logLevel;
        if (configuration != null) {
            for (String pair : configuration.split(";")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    this.configuration.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
                }
            }
        }
    }

    /** Sets a metadata item that describes the probe (device, middleware, integration). */
    public synchronized void setProbeMetadata(ProbeMetadataKey key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        probeMetadata.put(key, value);
    }

    /** Sets a metadata item of the current view (title, content type, playlist type). */
    public synchronized void setMetadata(EmpMetadataKey key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        metadata.put(key, value);
    }

    /** Forgets the view's metadata, states and sessions (between two playbacks). */
    public synchronized void reset() {
        metadata.clear();
        playerStates.clear();
        sessions.clear();
        playbackActive = false;
    }

    /** Stops the client for good. */
    public synchronized void shutdown(ShutdownReason reason) {
        shutdownReason = reason;
        playbackActive = false;
    }

    @Override
    public synchronized void release() {
        released = true;
        playbackActive = false;
    }

    @Override
    public synchronized void extendedDynamicStreamingSession(String sessionType, StreamProtocol protocol, String encryption,
                                                             EmpPlaylistType playlistType, PlayerState playerState)
            throws IllegalArgumentException {
        if (protocol == null || playlistType == null || playerState == null) {
            throw new IllegalArgumentException("protocol, playlist type and player state are required");
        }
        sessions.add(new Object[]{sessionType, protocol, encryption, playlistType, playerState});
        playerStates.add(playerState);
    }

    @Override
    public synchronized void setMeasurement(MeasurementType key, double value) throws IllegalArgumentException {
        addMeasurement(key, value);
    }

    @Override
    public synchronized void setMeasurement(MeasurementType key, long value) throws IllegalArgumentException {
        addMeasurement(key, value);
    }

    @Override
    public synchronized void setMeasurement(MeasurementType key, String value) throws IllegalArgumentException {
        addMeasurement(key, value);
    }

    private void addMeasurement(MeasurementType key, Object value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        measurements.add(new Object[]{key, value});
    }

    @Override
    public synchronized void setStateMetadata(EmpMetadataKey key, long value) throws IllegalArgumentException {
        putStateMetadata(key, value);
    }

    @Override
    public synchronized void setStateMetadata(EmpMetadataKey key, String value) throws IllegalArgumentException {
        putStateMetadata(key, value);
    }

    @Override
    public synchronized void setStateMetadata(EmpMetadataKey key, EmpPlaylistType value) throws IllegalArgumentException {
        putStateMetadata(key, value);
    }

    private void putStateMetadata(EmpMetadataKey key, Object value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        metadata.put(key, value);
    }

    @Override
    public synchronized void viewStateChanged(PlayerState state) throws IllegalArgumentException {
        if (state == null) {
            throw new IllegalArgumentException("state is null");
        }
        playerStates.add(state);
    }

    @Override
    public synchronized void setPlaybackActive(boolean enable) {
        playbackActive = enable;
    }

    @Override
    public synchronized void idleSession() {
        sessions.add(null);
    }

    // Stand-in accessors: what the client was told.

    public synchronized Map<String, String> getConfiguration() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(configuration));
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public synchronized String getProbeMetadata(ProbeMetadataKey key) {
        return probeMetadata.get(key);
    }

    public synchronized Object getMetadata(EmpMetadataKey key) {
        return metadata.get(key);
    }

    /** The measurements in order, each {MeasurementType, value}. */
    public synchronized List<Object[]> getMeasurements() {
        return new ArrayList<>(measurements);
    }

    public synchronized List<PlayerState> getPlayerStates() {
        return new ArrayList<>(playerStates);
    }

    /** The sessions in order, each {uri, StreamProtocol, asset, EmpPlaylistType, PlayerState}; null = idle. */
    public synchronized List<Object[]> getSessions() {
        return new ArrayList<>(sessions);
    }

    public synchronized boolean isPlaybackActive() {
        return playbackActive;
    }

    public synchronized ShutdownReason getShutdownReason() {
        return shutdownReason;
    }

    public synchronized boolean isReleased() {
        return released;
    }
}
