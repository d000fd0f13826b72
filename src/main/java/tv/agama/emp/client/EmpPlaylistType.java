/*
 * Lists the playback types a caller gives the EMP client, such as VOD.
 */
package tv.agama.emp.client;

public enum EmpPlaylistType {
    EVENT, VOD, LIVE
}
