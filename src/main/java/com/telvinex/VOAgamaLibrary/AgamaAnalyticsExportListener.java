/*
 * Turns the JSON analytics packets a player exports into calls on a bound EMP client. Whenever
 * onVOAnalyticsEvent fires, it pulls the packet from the player given to setPlayer, parses it as a
 * JSON array and dispatches each object by its "cat" key to measurement, player-state,
 * state-metadata or dynamic-streaming-session calls. Malformed entries are logged and skipped one
 * at a time, so a bad element does not stop the rest of the packet. The client and the streaming
 * asset name live in fields set through the package-private setters, and events that arrive while
 * no client is bound are dropped.
 */
package com.telvinex.VOAgamaLibrary;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPUtils.voLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.agama.emp.client.IEMPClient;
import tv.agama.emp.client.EmpPlaylistType;
import tv.agama.emp.client.StreamProtocol;
import tv.agama.emp.client.MeasurementType;
import tv.agama.emp.client.EmpMetadataKey;
import tv.agama.emp.client.PlayerState;

class AgamaAnalyticsExportListener implements VOOSMPAnalyticsExportListener {
    private static final String TAG = "AgamaAnalyticsExportListener";
    /**
     * These single-letter values are matched against each packet entry's "cat" key.
     */
    private static final String CATEGORY_MEASUREMENT = "m";
    private static final String CATEGORY_PLAYER_STATE_CHANGE = "p";
    private static final String CATEGORY_STATE_METADATA = "s";
    private static final String CATEGORY_DYNAMIC_STREAMING_SESSION = "d";
    /**
     * This must be set before the first event, because onVOAnalyticsEvent reads it without a null
     * check.
     */
    private VOCommonPlayer player = null;
    /**
     * This name is passed to every new dynamic streaming session and stays empty until
     * setEMPClientDynamicStreamingAssetName is called.
     */
    private String dynamicStreamingAssetName = "";

    /**
     * Null means no client is bound, and each event then returns right after the packet is
     * fetched.
     */
    private IEMPClient empclient = null;

    @Override
    public void onVOAnalyticsEvent() {
        // The packet is taken before the client check, so when no client is bound its entries are
        // fetched and then discarded without being forwarded.
        String jsonArrayStr = player.getAnalyticsExportPacket();
        if (jsonArrayStr == null || jsonArrayStr.isEmpty()) {
            // No output
            return;
        }
        if (empclient == null) {
            // No EMPClient has been bound
            return;
        }
        // Anything that is not a JSON array as a whole, such as a single object, is rejected and
        // the whole packet is skipped.
        JSONArray analyticsJSONArray;
        try {
            analyticsJSONArray = new JSONArray(jsonArrayStr);
        } catch (JSONException e) {
            // Printing this warning message because it should have been a JSON array
            if (voLog.enablePrintLog()) {
                voLog.w(TAG, "Analytics Export output \"%s\" cannot be parsed into JSON array", jsonArrayStr);
            }
            return;
        }

        for (int i = 0; i < analyticsJSONArray.length(); i++) {
            // optJSONObject returns null for a non-object element, such as a bare number or
            // string, which is logged and skipped.
            JSONObject e = analyticsJSONArray.optJSONObject(i);
            if (e == null) {
                // Printing this warning message because it should have been a JSON object
                if (voLog.enablePrintLog()) {
                    if (i >= analyticsJSONArray.length()) {
                        voLog.e(TAG, "%d is out of bound %d", i, analyticsJSONArray.length());
                    } else {
                        voLog.w(TAG, "%dth element \"%s\"is not a JSON object", i, analyticsJSONArray.opt(i).toString());
                    }
                }
                continue;
            }
            // optString yields an empty string for a missing key, so a missing category falls
            // through to the undefined-category warning and a missing type name fails valueOf
            // below.
            String cat = e.optString("cat");
            String typeStr = e.optString("t");
            String vt = e.optString("vt");
            if (cat.equals(CATEGORY_MEASUREMENT)) {
                MeasurementType type;
                try {
                    // The type name must match a MeasurementType constant exactly, since no case
                    // conversion is applied.
                    type = MeasurementType.valueOf(typeStr);
                } catch (IllegalArgumentException ex) {
                    if (voLog.enablePrintLog()) {
                        voLog.w(TAG, "Incorrect measurement type in `%s`", e.toString());
                    }
                    continue;
                } catch (NullPointerException ex) {
                    if (voLog.enablePrintLog()) {
                        voLog.w(TAG, "Incorrect measurement type in `%s`", e.toString());
                    }
                    continue;
                }
                // vt chooses the overload: "int" reads v as a long (missing gives 0), "dbl" as a
                // double (missing gives NaN), and "str" as a string, while any other value type
                // sends nothing. For example, an entry with cat "m", a valid type name, vt "int"
                // and v 42 becomes setMeasurement(type, 42L).
                if (vt.equals("int")) {
                    long v = e.optLong("v");
                    if (voLog.enablePrintLog()) voLog.d(TAG, "Call EMPClient.setMeasurement(" + type + ", " + v + ")");
                    empclient.setMeasurement(type, v);
                } else if (vt.equals("dbl")) {
                    double v = e.optDouble("v");
                    if (voLog.enablePrintLog()) voLog.d(TAG, "Call EMPClient.setMeasurement(" + type + ", " + v + ")");
                    empclient.setMeasurement(type, v);
                } else if (vt.equals("str")) {
                    String v = e.optString("v");
                    if (voLog.enablePrintLog()) voLog.d(TAG, "Call EMPClient.setMeasurement(" + type + ", \"" + v + "\")");
                    empclient.setMeasurement(type, v);
                } else {
                    if (voLog.enablePrintLog()) {
                        voLog.w(TAG, "Unknown value type in measurement `%s`", e.toString());
                    }
                }
            } else if (cat.equals(CATEGORY_PLAYER_STATE_CHANGE)) {
                String vStr = e.optString("v");
                PlayerState v;
                try {
                    // The name is upper-cased with Locale.US, so "playing" matches PLAYING
                    // whatever casing rules the device locale has.
                    v = PlayerState.valueOf(vStr.toUpperCase(Locale.US));
                } catch (IllegalArgumentException ex) {
                    if (voLog.enablePrintLog()) {
                        voLog.w(TAG, "Incorrect next state name in `%s`", e.toString());
                    }
                    continue;
                } catch (NullPointerException ex) {
                    if (voLog.enablePrintLog()) {
                        voLog.w(TAG, "Incorrect next state name in `%s`", e.toString());
                    }
                    continue;
                }
                if (voLog.enablePrintLog()) voLog.d(TAG, "Call EMPClient.viewStateChanged(" + v + ")");
                // Update player active status
                switch (v) {
                    case PAUSED:
                    case PLAYING:
                    case FASTFORWARDING:
                    case REWINDING:
                    case INITIAL_BUFFERING:
                    case SEEK:
                        empclient.setPlaybackActive(true);
                        break;
                    default:
                        empclient.setPlaybackActive(false);
                        break;
                }
                empclient.viewStateChanged(v);
            } else if (cat.equals(CATEGORY_STATE_METADATA)) {
                EmpMetadataKey metadataKey;
                try {
                    // Like measurement types, metadata keys must match the constant name exactly.
                    metadataKey = EmpMetadataKey.valueOf(typeStr);
                } catch (IllegalArgumentException ex) {
                    if (voLog.enablePrintLog()) {
                        voLog.w(TAG, "Incorrect state metadata name in `%s`", e.toString());
                    }
                    continue;
                } catch (NullPointerException ex) {
                    if (voLog.enablePrintLog()) {
                        voLog.w(TAG, "Incorrect state metadata name in `%s`", e.toString());
                    }
                    continue;
                }
                // Only "int" and "str" are accepted here, so a "dbl" metadata value falls to the
                // warning branch.
                if (vt.equals("int")) {
                    long v = e.optLong("v");
                    if (voLog.enablePrintLog()) voLog.d(TAG, "Call EMPClient.setStateMetadata(" + metadataKey + ", " + v + ")");
                    empclient.setStateMetadata(metadataKey, v);
                } else if (vt.equals("str")) {
                    String vStr = e.optString("v");
                    // The playlist-type key is the one string entry converted to an
                    // EmpPlaylistType constant instead of being passed as text; an unknown name
                    // skips the entry.
                    if (typeStr.equals("DS_PLAYLIST_TYPE")) {
                        EmpPlaylistType playlistType;
                        try {
                            playlistType = EmpPlaylistType.valueOf(vStr);
                        } catch (IllegalArgumentException ex) {
                            if (voLog.enablePrintLog()) {
                                voLog.w(TAG, "Incorrect playlist type name in `%s`", e.toString());
                            }
                            continue;
                        } catch (NullPointerException ex) {
                            if (voLog.enablePrintLog()) {
                                voLog.w(TAG, "Incorrect playlist type name in `%s`", e.toString());
                            }
                            continue;
                        }
                        if (voLog.enablePrintLog()) voLog.d(TAG, "Call EMPClient.setStateMetadata(" + metadataKey + ", " + playlistType + ")");
                        empclient.setStateMetadata(metadataKey, playlistType);
                    } else {
                        if (voLog.enablePrintLog()) voLog.d(TAG, "Call EMPClient.setStateMetadata(" + metadataKey + ", \"" + vStr + "\")");
                        empclient.setStateMetadata(metadataKey, vStr);
                    }
                } else {
                    if (voLog.enablePrintLog()) {
                        voLog.w(TAG, "Unknown value type in measurement `%s`", e.toString());
                    }
                }
            } else if (cat.equals(CATEGORY_DYNAMIC_STREAMING_SESSION)) {
                // A missing or non-object v idles the session; an object starts a new session from
                // its uri, protocol and playlist_type fields.
                JSONObject v = e.optJSONObject("v");
                if (v == null) {
                    if (voLog.enablePrintLog()) voLog.d("VOAgamaCommonPlayer", "Call EMPClient.idleSession()");
                    empclient.idleSession();
                } else {
                    String uri = v.optString("uri");
                    String protocolStr = v.optString("protocol");
                    String playlistTypeStr = v.optString("playlist_type");
                    StreamProtocol protocol;
                    try {
                        // Both protocol and playlist type must name enum constants exactly, and if
                        // either fails the entry is skipped without touching the session.
                        protocol = StreamProtocol.valueOf(protocolStr);
                    } catch (IllegalArgumentException ex) {
                        if (voLog.enablePrintLog()) {
                            voLog.w(TAG, "Incorrect protocol name in `%s`", e.toString());
                        }
                        continue;
                    } catch (NullPointerException ex) {
                        if (voLog.enablePrintLog()) {
                            voLog.w(TAG, "Incorrect protocol name in `%s`", e.toString());
                        }
                        continue;
                    }
                    EmpPlaylistType playlistType;
                    try {
                        playlistType = EmpPlaylistType.valueOf(playlistTypeStr);
                    } catch (IllegalArgumentException ex) {
                        if (voLog.enablePrintLog()) {
                            voLog.w(TAG, "Incorrect playlist type name in `%s`", e.toString());
                        }
                        continue;
                    } catch (NullPointerException ex) {
                        if (voLog.enablePrintLog()) {
                            voLog.w(TAG, "Incorrect playlist type name in `%s`", e.toString());
                        }
                        continue;
                    }
                    if (voLog.enablePrintLog()) {
                        voLog.d(TAG, "Call EMPClient.extendedDynamicStreamingSession(\"" + uri + "\", " + protocol +
                                ", \"" + dynamicStreamingAssetName + "\", " + playlistType + ", INITIAL_BUFFERING)");
                    }
                    // The session is started in the initial buffering state
                    try {
                        // An IllegalArgumentException from the client is logged, and the loop
                        // moves on to the next entry.
                        empclient.extendedDynamicStreamingSession(uri, protocol, dynamicStreamingAssetName, playlistType, PlayerState.INITIAL_BUFFERING);
                    } catch (IllegalArgumentException iae) {
                        voLog.w(TAG, "IllegalArgumentException when calling EMPClient.extendedDynamicStreamingSession()");
                        iae.printStackTrace();
                    }
                }
            } else {
                if (voLog.enablePrintLog()) voLog.w(TAG, "Undefined event type " + cat);
            }
        }
    }

    void setPlayer(VOCommonPlayer activePlayer) {
        player = activePlayer;
    }

    void setEMPClient(IEMPClient empclient) {
        // Passing null is the same as unbinding, so later events are dropped.
        if (empclient == null) {
            unsetEMPClient();
            return;
        }

        this.empclient = empclient;
    }

    void setEMPClientDynamicStreamingAssetName(String empClientDynamicStreamingAssetName) {
        this.dynamicStreamingAssetName = empClientDynamicStreamingAssetName;
    }

    /**
     * Returns the client that was bound, or null if none was, and leaves the listener unbound.
     */
    IEMPClient unsetEMPClient() {
        IEMPClient result = empclient;
        empclient = null;
        return result;
    }
}
