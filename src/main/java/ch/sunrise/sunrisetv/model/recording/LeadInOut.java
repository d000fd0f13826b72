/*
 * Immutable set of three timing values in seconds: cbTv lead-in, cbTv lead-out and a backend
 * buffer time. No check limits the values, so zero or negative numbers pass through unchanged.
 */
package ch.sunrise.sunrisetv.model.recording;

/**
 * {@code LeadInOut} holds the lead in / lead out configuration
 */

public class LeadInOut
{
    private final int cbTvLeadInTimeSeconds;
    private final int cbTvLeadOutTimeSeconds;
    /**
     * Kept apart from the lead-in and lead-out values; this class never combines them.
     */
    private final int backendBufferTimeSeconds;

    public LeadInOut(int cbTvLeadInTimeSeconds, int cbTvLeadOutTimeSeconds, int backendBufferTimeSeconds)
    {
        this.cbTvLeadInTimeSeconds = cbTvLeadInTimeSeconds;
        this.cbTvLeadOutTimeSeconds = cbTvLeadOutTimeSeconds;
        this.backendBufferTimeSeconds = backendBufferTimeSeconds;
    }

    public int getBackendBufferTimeSeconds()
    {
        return backendBufferTimeSeconds;
    }

    public int getCbTvLeadInTimeSeconds()
    {
        return cbTvLeadInTimeSeconds;
    }

    public int getCbTvLeadOutTimeSeconds()
    {
        return cbTvLeadOutTimeSeconds;
    }
}
