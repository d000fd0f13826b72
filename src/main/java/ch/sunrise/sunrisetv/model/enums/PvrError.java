/*
 * Four recording error kinds: general, quota exceeded, recording not found and series already
 * scheduled.
 */
package ch.sunrise.sunrisetv.model.enums;

public enum PvrError
{
    GENERAL,
    QUOTA_EXCEEDED,
    RECORDING_NOT_FOUND,
    SERIES_ALREADY_SCHEDULED
}
