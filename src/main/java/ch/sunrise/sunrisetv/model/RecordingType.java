/*
 * Lists the three states a recording can be in.
 */
package ch.sunrise.sunrisetv.model;

public enum RecordingType {

    RECORDED, SCHEDULED, ARCHIVED

}
