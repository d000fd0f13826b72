/*
 * Error codes that Gson reads and writes through the AppBrokerErrorTypeAdapter named on the enum,
 * covering authentication, pairing tokens, recording quota and scheduling failures, plus UNKNOWN.
 */
package ch.sunrise.sunrisetv.model.enums;

import com.google.gson.annotations.JsonAdapter;

import ch.sunrise.sunrisetv.gson.AppBrokerErrorTypeAdapter;

@JsonAdapter(AppBrokerErrorTypeAdapter.class)
public enum AppBrokerErrorCode
{
    GENERAL_ERROR,
    AUTHENTICATION_REQUIRED,
    AUTHENTICATION_FAILED,
    PAIRING_TOKEN_NOT_FOUND_OR_EXPIRED,
    RECORDING_NOT_FOUND,
    RECORDING_QUOTA_EXCEEDED,
    CHANNEL_NOT_RECORDABLE,
    SERIES_ALREADY_SCHEDULED,
    UNKNOWN,
}
