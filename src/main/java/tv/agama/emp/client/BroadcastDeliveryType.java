package tv.agama.emp.client;

/**
 * Delivery type of a broadcast
 * 
 */
public enum BroadcastDeliveryType {
    /**
     * Declaration order sets ordinal() and compareTo(), so reordering changes both.
     */
    DVB_C, DVB_S, DVB_T, IP, ATSC, ISDB_T
}
