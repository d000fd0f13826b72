/*
 * Forwards the player's analytics export feed to an attached Agama EMP client. setEMPClient turns
 * on the superclass's analytics export and installs an inner listener. On each export event the
 * listener pulls a JSON array packet from the player and reads each object's "cat", "t", "vt" and
 * "v" fields. It then passes measurements, player state changes, state metadata and dynamic
 * streaming sessions to the client. The public enableAnalyticsExport and
 * setAnalyticsExportListener overrides only log, so export wiring changes only through
 * setEMPClient and unsetEMPClient, which call the superclass versions directly.
 */
package com.telvinex.VOAgamaLibrary;

import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.telvinex.OSMPUtils.voLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.agama.emp.client.EmpMetadataKey;
import tv.agama.emp.client.EmpPlaylistType;
import tv.agama.emp.client.IEMPClient;
import tv.agama.emp.client.MeasurementType;
import tv.agama.emp.client.PlayerState;
import tv.agama.emp.client.StreamProtocol;

public class VOAgamaCommonPlayerImpl extends VOCommonPlayerImpl implements
        VOAgamaCommonPlayer {
    private static final String TAG = "VOAgamaCommonPlayer";

    /**
     * Client that receives the forwarded events, read by the listener on every event; null while
     * detached, and then each fetched packet is dropped.
     */
    private IEMPClient m_empclient = null;
    /**
     * Passed unchanged as the asset name of every dynamic streaming session the listener reports;
     * empty until set, and kept separately from the client so it may be set before or after
     * setEMPClient.
     */
    private String m_dynamicStreamingAssetName = "";

    static {
        // Runs once when the class is initialized, before any instance exists; if the native
        // library cannot be loaded, class initialization fails and no player can be constructed.
        System.loadLibrary("empcomm-combined");
    }

    public VOAgamaCommonPlayerImpl() {
        super();
        voLog.i(TAG, "VOAgamaCommonPlayer constructed");
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean flag) {
        // Reports success although nothing changes, so callers see no error while export stays
        // under the control of setEMPClient and unsetEMPClient.
        voLog.w(TAG, "Agama integration forbids turning analytics export on or off");
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener) {
        // Ignoring outside listeners keeps the Agama listener as the one installed for as long as
        // a client is attached.
        voLog.w(TAG, "Agama integration forbids setting new analytics export listener");
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Attach an EMPClient object to this player to bind Agama integration to this player
     *
     * @param client EMP client object, or null to detach the current one
     */
    @Override
    public void setEMPClient(IEMPClient client) {
        // A null client goes through the full detach path, turning export off; the previous client
        // that unsetEMPClient returns is discarded here.
        if (client == null) {
            unsetEMPClient();
            return;
        }
        m_empclient = client;
        // Goes to the superclass because this class's own overrides ignore the request; a new
        // listener object is made on each call, but it keeps no state of its own and reads the
        // outer fields.
        super.enableAnalyticsExport(true);
        super.setAnalyticsExportListener(new AgamaAnalyticsExportListener());
    }

    /**
     * Attach a dynamic streaming asset to session started with setEMPClient.
     *
     * @param assetName Agama asset identifier
     */
    @Override
    public void setEMPClientDynamicStreamingAssetName(String assetName) {
        // No check is made, so a null or empty name reaches extendedDynamicStreamingSession
        // unchanged on the next session event.
        m_dynamicStreamingAssetName = assetName;
    }

    /**
     * Detach the Agama client object from the player instance.
     *
     * @return Previously set Agama client object.
     */
    @Override
    public IEMPClient unsetEMPClient() {
        // Undoes setEMPClient in the reverse order, listener first and then export; the field is
        // cleared last and may return null if no client was attached.
        super.setAnalyticsExportListener(null);
        super.enableAnalyticsExport(false);
        IEMPClient client = m_empclient;
        m_empclient = null;
        return client;
    }

    /**
     * Non-static so that every event reads the current client, asset name and export packet of the
     * enclosing player.
     */
    private class AgamaAnalyticsExportListener implements VOOSMPAnalyticsExportListener {
        /**
         * Single-letter codes compared with each element's "cat" field; any other value, including
         * a missing one, ends in the undefined-category branch.
         */
        private static final String CATEGORY_MEASUREMENT = "m";
        private static final String CATEGORY_PLAYER_STATE_CHANGE = "p";
        private static final String CATEGORY_STATE_METADATA = "s";
        private static final String CATEGORY_DYNAMIC_STREAMING_SESSION = "d";

        @Override
        public void onVOAnalyticsEvent() {
            // The packet is fetched before the client check, so with no client attached it is
            // still taken from the player and then dropped.
            String analyticsOutput = getAnalyticsExportPacket();

            if ((analyticsOutput == null) || analyticsOutput.isEmpty()) {
                return;
            }
            if (m_empclient == null) {
                return;
            }

            JSONArray jsonArray = null;
            try {
                // A packet that is not a JSON array is rejected whole and nothing from it is
                // forwarded; later checks only skip single elements.
                jsonArray = new JSONArray(analyticsOutput);
            } catch (JSONException e) {
                if (voLog.enablePrintLog()) {
                    voLog.w(TAG, "Analytics Export output \"%s\" cannot be parsed into JSON array", analyticsOutput);
                }
                return;
            }
            final int numberAnalyticsElements = jsonArray.length();
            for (int analyticsIndex = 0; analyticsIndex < numberAnalyticsElements; ++analyticsIndex) {
                // Entries that are not objects, such as bare numbers or strings, give null here
                // and are logged and skipped while the loop goes on to the next index.
                JSONObject obj = jsonArray.optJSONObject(analyticsIndex);
                if (obj == null) {
                    if (voLog.enablePrintLog()) {
                        if (analyticsIndex >= jsonArray.length()) {
                            voLog.e(TAG, "%d is out of bound %d", analyticsIndex, jsonArray.length());
                        } else {
                            voLog.w(TAG, "%dth element \"%s\"is not a JSON object", analyticsIndex, jsonArray.opt(analyticsIndex).toString());
                        }
                    }
                } else {
                    // optString yields an empty string for a missing key, so a missing "t" fails
                    // the enum lookups below and a missing "vt" lands in an unknown-value-type
                    // branch.
                    String category = obj.optString("cat");
                    String type = obj.optString("t");
                    String valueType = obj.optString("vt");

                    if (category.equals(CATEGORY_MEASUREMENT)) {
                        MeasurementType measurementType;
                        try {
                            // "t" must spell a MeasurementType constant exactly, case included;
                            // unlike the player-state branch, no upper-casing is applied.
                            measurementType = MeasurementType.valueOf(type);
                        } catch (IllegalArgumentException iae) {
                            if (voLog.enablePrintLog()) {
                                voLog.w(TAG, "Incorrect measurement type in `%s`", obj.toString());
                            }
                            continue;
                        } catch (NullPointerException npe) {
                            if (voLog.enablePrintLog()) {
                                voLog.w(TAG, "Incorrect measurement type in `%s`", obj.toString());
                            }
                            continue;
                        }

                        // "vt" picks the setMeasurement overload: "int" sends a long, "dbl" a
                        // double and "str" a String; a missing "v" sends 0 for "int" and NaN for
                        // "dbl".
                        if (valueType.equals("int")) {
                            long intValue = obj.optLong("v");
                            if (voLog.enablePrintLog()) {
                                voLog.d(TAG, "Call EMPClient.setMeasurement(" + measurementType + ", " + intValue + ")");
                            }
                            m_empclient.setMeasurement(measurementType, intValue);
                        } else if (valueType.equals("dbl")) {
                            double dblValue = obj.optDouble("v");
                            if (voLog.enablePrintLog()) {
                                voLog.d(TAG, "Call EMPClient.setMeasurement(" + measurementType + ", " + dblValue + ")");
                            }
                            m_empclient.setMeasurement(measurementType, dblValue);
                        } else if (valueType.equals("str")) {
                            String strValue = obj.optString("v");
                            if (voLog.enablePrintLog()) {
                                voLog.d(TAG, "Call EMPClient.setMeasurement(" + measurementType + ", \"" + strValue + "\")");
                            }
                            m_empclient.setMeasurement(measurementType, strValue);
                        } else {
                            if (voLog.enablePrintLog()) {
                                voLog.w(TAG, "Unknown value type in measurement `%s`", obj.toString());
                            }
                        }

                    } else if (category.equals(CATEGORY_PLAYER_STATE_CHANGE)) {
                        PlayerState nextViewState;

                        // The state name is carried in "v", not "t", and is upper-cased with the
                        // fixed US locale so that, for example, "playing" maps to PLAYING whatever
                        // the device locale.
                        String v = obj.optString("v");
                        try {
                            nextViewState = PlayerState.valueOf(v.toUpperCase(Locale.US));
                        } catch (IllegalArgumentException iae) {
                            if (voLog.enablePrintLog()) {
                                voLog.w(TAG, "Incorrect next state name in `%s`", obj.toString());
                            }
                            continue;
                        } catch (NullPointerException npe) {
                            if (voLog.enablePrintLog()) {
                                voLog.w(TAG, "Incorrect next state name in `%s`", obj.toString());
                            }
                            continue;
                        }
                        if (voLog.enablePrintLog()) {
                            voLog.d(TAG, "Call EMPClient.viewStateChanged(" + nextViewState + ")");
                        }

                        // Active playback states mark the client as active, all others as inactive
                        switch (nextViewState) {
                            case PAUSED:
                            case PLAYING:
                            case FASTFORWARDING:
                            case REWINDING:
                            case INITIAL_BUFFERING:
                            case SEEK:
                                m_empclient.setPlaybackActive(true);
                                break;
                            default:
                                m_empclient.setPlaybackActive(false);
                        }
                        // Runs for every state event after the activity flag, so the client
                        // receives the active or inactive flag before the new state.
                        m_empclient.viewStateChanged(nextViewState);

                    } else if (category.equals(CATEGORY_STATE_METADATA)) {

                        EmpMetadataKey metadataKey;
                        try {
                            // The metadata key comes from "t" and must match an EmpMetadataKey
                            // constant exactly; an unknown name skips only this element.
                            metadataKey = EmpMetadataKey.valueOf(type);
                        } catch (IllegalArgumentException iae) {
                            if (voLog.enablePrintLog()) {
                                voLog.w(TAG, "Incorrect state metadata name in `%s`", obj.toString());
                            }
                            continue;
                        } catch (NullPointerException npe) {
                            if (voLog.enablePrintLog()) {
                                voLog.w(TAG, "Incorrect state metadata name in `%s`", obj.toString());
                            }
                            continue;
                        }

                        // Only "int" and "str" values are forwarded for metadata; "dbl" and any
                        // other value type reach the final else and are only logged.
                        if (valueType.equals("int")) {
                            long intValue = obj.optLong("v");
                            if (voLog.enablePrintLog()) {
                                voLog.d(TAG, "Call EMPClient.setStateMetadata(" + metadataKey + ", " + intValue + ")");
                            }
                            m_empclient.setStateMetadata(metadataKey, intValue);
                        } else if (valueType.equals("str")) {
                            String strValue = obj.optString("v");
                            // The playlist-type key is the one string value turned into an enum
                            // before sending, so {"t":"DS_PLAYLIST_TYPE","vt":"str","v":X} uses
                            // the EmpPlaylistType overload and fails on an X that is not a
                            // constant name; other string keys are sent as raw text.
                            if (type.equals("DS_PLAYLIST_TYPE")) {
                                EmpPlaylistType playlistType;
                                try {
                                    playlistType = EmpPlaylistType.valueOf(strValue);
                                } catch (IllegalArgumentException iae) {
                                    if (voLog.enablePrintLog()) {
                                        voLog.w(TAG, "Incorrect playlist type name in `%s`", obj.toString());
                                    }
                                    continue;
                                } catch (NullPointerException npe) {
                                    if (voLog.enablePrintLog()) {
                                        voLog.w(TAG, "Incorrect playlist type name in `%s`", obj.toString());
                                    }
                                    continue;
                                }
                                if (voLog.enablePrintLog()) {
                                    voLog.d(TAG, "Call EMPClient.setStateMetadata(" + metadataKey + ", " + playlistType + ")");
                                }
                                m_empclient.setStateMetadata(metadataKey, playlistType);
                            } else {
                                if (voLog.enablePrintLog()) {
                                    voLog.d(TAG, "Call EMPClient.setStateMetadata(" + metadataKey + ", \"" + strValue + "\")");
                                }
                                m_empclient.setStateMetadata(metadataKey, strValue);
                            }
                        } else {
                            if (voLog.enablePrintLog()) {
                                voLog.w(TAG, "Unknown value type in measurement `%s`", obj.toString());
                            }
                        }

                    } else if (category.equals(CATEGORY_DYNAMIC_STREAMING_SESSION)) {

                        // A "v" that is missing or not an object means no session, and the client
                        // is told to go idle; otherwise "v" must hold "uri", "protocol" and
                        // "playlist_type".
                        JSONObject sessionInfo = obj.optJSONObject("v");
                        if (sessionInfo == null) {
                            if (voLog.enablePrintLog()) {
                                voLog.d(TAG, "Call EMPClient.idleSession()");
                            }
                            m_empclient.idleSession();
                        } else {
                            // A missing "uri" is not checked and is passed on as an empty string.
                            String sessionURI = sessionInfo.optString("uri");

                            String protocolString = sessionInfo.optString("protocol");
                            StreamProtocol protocol;
                            try {
                                // A missing or misspelled "protocol" becomes an empty or unknown
                                // name, valueOf throws, and the element is skipped without any
                                // session call.
                                protocol = StreamProtocol.valueOf(protocolString);
                            } catch (IllegalArgumentException iae) {
                                if (voLog.enablePrintLog()) {
                                    voLog.w(TAG, "Incorrect protocol name in `%s`", obj.toString());
                                }
                                continue;
                            } catch (NullPointerException npe) {
                                if (voLog.enablePrintLog()) {
                                    voLog.w(TAG, "Incorrect protocol name in `%s`", obj.toString());
                                }
                                continue;
                            }

                            String playlistTypeString = sessionInfo.optString("playlist_type");
                            EmpPlaylistType playlistType;
                            try {
                                // The playlist type is checked only after the protocol, and either
                                // failing abandons the element before the client is called.
                                playlistType = EmpPlaylistType.valueOf(playlistTypeString);
                            } catch (IllegalArgumentException iae) {
                                if (voLog.enablePrintLog()) {
                                    voLog.w(TAG, "Incorrect playlist type name in `%s`", obj.toString());
                                }
                                continue;
                            } catch (NullPointerException npe) {
                                if (voLog.enablePrintLog()) {
                                    voLog.w(TAG, "Incorrect playlist type name in `%s`", obj.toString());
                                }
                                continue;
                            }

                            if (voLog.enablePrintLog()) {
                                voLog.d(TAG, "Call EMPClient.extendedDynamicStreamingSession(\"" + sessionURI + "\", " + protocol + ", \"" + m_dynamicStreamingAssetName + "\", " + playlistType + ", INITIAL_BUFFERING)");
                            }

                            try {
                                // Every new session is reported as starting in INITIAL_BUFFERING
                                // under the current asset name; an IllegalArgumentException from
                                // the client is logged even with print logging off and the loop
                                // goes on, while other runtime exceptions leave onVOAnalyticsEvent
                                // and the remaining elements are not processed.
                                m_empclient.extendedDynamicStreamingSession(sessionURI, protocol, m_dynamicStreamingAssetName, playlistType, PlayerState.INITIAL_BUFFERING);
                            } catch (IllegalArgumentException e) {
                                voLog.w(TAG, "IllegalArgumentException when calling EMPClient.extendedDynamicStreamingSession()");
                                e.printStackTrace();
                            }
                        }

                    } else {
                        if (voLog.enablePrintLog()) {
                            // Unknown categories, including the empty string from a missing "cat",
                            // are logged and skipped without reaching the client.
                            voLog.w(TAG, "Undefined event type " + category);
                        }
                    }
                }
            }
        }
    }
}
