package tv.agama.emp.client;

/**
 * Interface of the EMP Client
 *
 */
public interface IEMPClient {

    /**
     * Release the EMP Client.
     */
    void release();

    /**
     * @param sessionType Protocol/delivery method used
     * @param protocol Type of stream used in the session
     * @param encryption System used to encrypt the content. null if not applicable
     * @param playlistType Type of playback (e.g. VOD)
     * @param playerState Player state to be reported
     * @throws IllegalArgumentException
     */
    @Deprecated
    void extendedDynamicStreamingSession(String sessionType, StreamProtocol protocol, String encryption, EmpPlaylistType playlistType, PlayerState playerState) throws IllegalArgumentException;

    /**
     * Sets a double measurement.
     *
     * @param key Measurement to set
     * @param value Value of the measurement.
     * @throws IllegalArgumentException
     */
    void setMeasurement(MeasurementType key, double value) throws IllegalArgumentException;

    /**
     * Sets a long measurement.
     *
     * @param key Measurement to set
     * @param value Value of the measurement.
     * @throws IllegalArgumentException
     */
    void setMeasurement(MeasurementType key, long value) throws IllegalArgumentException;

    /**
     * Sets a string measurement.
     *
     * @param key Measurement to set
     * @param value Value of the measurement.
     * @throws IllegalArgumentException
     */
    void setMeasurement(MeasurementType key, String value) throws IllegalArgumentException;

    /**
     * Set a metadata key to a long value.
     *
     * @param key Type of metadata to set
     * @param value Value of the supplied metadata
     *
     * @throws IllegalArgumentException
     */
    @Deprecated
    void setStateMetadata(EmpMetadataKey key, long value) throws IllegalArgumentException;

    /**
     * Set a metadata key to a String value.
     *
     * @param metadata Type of metadata to set
     * @param value Value of the supplied metadata
     * @throws IllegalArgumentException
     */
    @Deprecated
    void setStateMetadata(EmpMetadataKey metadata, String value) throws IllegalArgumentException;

    /**
     * Set a metadata key to a Playlist type value.
     *
     * @param metadata : Type of metadata to set
     * @param value : Playlist type.
     * @throws IllegalArgumentException
     */
    @Deprecated
    void setStateMetadata(EmpMetadataKey metadata, EmpPlaylistType value) throws IllegalArgumentException;

    /**
     * Set the current PlayerState.
     * @param state PlayerState to set
     * @throws java.lang.IllegalArgumentException
     */
    void viewStateChanged(PlayerState state) throws IllegalArgumentException;

    /**
     * Enable or disable the EMP agent
     *
     * @param enable True to enable, false to disable
     */
    void setPlaybackActive(boolean enable);

    /**
     * Report that there is no streaming session any more (the player went idle).
     */
    void idleSession();
}
