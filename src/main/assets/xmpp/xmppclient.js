/*
 * XMPP remote control (Push2TV) for ch.sunrise.sunrisetv.service.XmppService.
 *
 * The service loads this page in a hidden WebView, calls the functions below through
 * "javascript:" URLs and gets the answers through its bridge, registered as "Android".
 * The transport is Strophe.js over BOSH (strophe.min.js).
 *
 * The app and the set-top boxes log in to the same XMPP account: the app as
 * user@domain/<clientId>, every box as user@domain/<box MAC>. The presence of the other
 * resources of the account tells which boxes are online.
 *
 * Stanzas (namespace NS):
 *   command to the box:  <iq type="set" to="box"><command xmlns=NS name="playChannel">
 *                          <param name="channelId">...</param>...</command></iq>
 *   state of the box:    <iq type="get" to="box"><command xmlns=NS name="getDeviceState"/></iq>
 *                        answered by <iq type="result"><state xmlns=NS>{DeviceState JSON}</state></iq>
 *   events of the box:   <message from="box"><event xmlns=NS name="deviceState|stopped">{JSON}</event></message>
 *   device details:      <presence><device xmlns=NS ip="..." type="..." recordingHost="true"/></presence>
 */
(function (window) {
    'use strict';

    var NS = 'urn:sunrisetv:xmpp:remote';
    var IQ_TIMEOUT = 10000;

    var Status = Strophe.Status;

    var connection = null;
    var jid = null;
    var boshUrl = null;
    var boxJid = null;
    var boxId = null;
    // resource -> SetTopBoxPresence {ip, name, type, recordingHost}
    var presences = {};

    function android() {
        return window.Android || null;
    }

    function log(message) {
        if (window.console) {
            window.console.log('xmppClient: ' + message);
        }
    }

    function statusName(status) {
        for (var name in Status) {
            if (Status.hasOwnProperty(name) && Status[name] === status) {
                return name;
            }
        }
        return String(status);
    }

    function text(element) {
        return element ? element.textContent : null;
    }

    function ownBareJid() {
        return Strophe.getBareJidFromJid(jid);
    }

    function isOwnAccount(from) {
        return Strophe.getBareJidFromJid(from) === ownBareJid();
    }

    // -- incoming stanzas

    function onPresence(stanza) {
        var from = stanza.getAttribute('from');
        var resource = Strophe.getResourceFromJid(from);
        if (!from || !resource || from === connection.jid || !isOwnAccount(from)) {
            return true;
        }

        var available = stanza.getAttribute('type') !== 'unavailable';
        var wasAvailable = presences.hasOwnProperty(resource);

        if (available) {
            var device = stanza.getElementsByTagNameNS(NS, 'device')[0];
            presences[resource] = {
                ip: device ? device.getAttribute('ip') : null,
                name: resource,
                type: device ? device.getAttribute('type') : null,
                recordingHost: device ? device.getAttribute('recordingHost') === 'true' : false
            };
        } else {
            delete presences[resource];
        }

        if (available !== wasAvailable) {
            var bridge = android();
            if (bridge) {
                bridge.onDeviceAvailabilityChanged(resource, available);
                if (from === boxJid) {
                    if (available) {
                        bridge.onStbOnline();
                    } else {
                        bridge.onStbOffline();
                    }
                }
            }
        }
        return true;
    }

    function onMessage(stanza) {
        var from = stanza.getAttribute('from');
        var event = stanza.getElementsByTagNameNS(NS, 'event')[0];
        var bridge = android();
        if (!event || !bridge || !isOwnAccount(from)) {
            return true;
        }

        var deviceId = Strophe.getResourceFromJid(from);
        var name = event.getAttribute('name');
        if (name === 'deviceState') {
            bridge.callbackGetStates(deviceId, text(event));
        } else if (name === 'stopped') {
            bridge.onStopAsset(deviceId, text(event));
        }
        return true;
    }

    function onStatus(conn, status, condition) {
        if (conn !== connection) {
            // a connection that was replaced or released
            return;
        }
        log('status ' + statusName(status) + (condition ? ' (' + condition + ')' : ''));
        var bridge = android();

        switch (status) {
            case Status.CONNECTED:
                conn.addHandler(onPresence, null, 'presence');
                conn.addHandler(onMessage, null, 'message');
                conn.send($pres().c('device', {xmlns: NS, type: 'app'}));
                if (bridge) {
                    bridge.onConnectedToXmppServer();
                }
                break;
            case Status.ERROR:
            case Status.CONNFAIL:
            case Status.AUTHFAIL:
            case Status.CONNTIMEOUT:
                if (bridge) {
                    bridge.onConnectionErrorThrown(statusName(status) + (condition ? ': ' + condition : ''));
                }
                break;
            case Status.DISCONNECTED:
                presences = {};
                connection = null;
                if (bridge) {
                    bridge.onDisconnectedToXmppServer();
                }
                break;
        }
    }

    // -- outgoing stanzas

    function isConnected() {
        return connection !== null && connection.connected && connection.authenticated;
    }

    function sendCommand(name, params) {
        if (!isConnected() || !boxJid) {
            log('not connected, dropped command ' + name);
            return;
        }
        var iq = $iq({type: 'set', to: boxJid}).c('command', {xmlns: NS, name: name});
        for (var key in params) {
            if (params.hasOwnProperty(key)) {
                iq.c('param', {name: key}).t(String(params[key])).up();
            }
        }
        connection.sendIQ(iq, null, function (error) {
            log('command ' + name + ' failed' + (error ? '' : ' (timeout)'));
        }, IQ_TIMEOUT);
    }

    function releaseConnection() {
        var conn = connection;
        connection = null;
        presences = {};
        boxJid = null;
        boxId = null;
        if (conn !== null) {
            conn.disconnect('released');
        }
        var bridge = android();
        if (conn !== null && bridge) {
            bridge.onDisconnectedToXmppServer();
        }
    }

    var xmppClient = {
        /**
         * Logs in as user@domain/clientId over BOSH and remembers the box to control.
         * When the same account is already connected only the box changes; otherwise a
         * pending or failed connection is dropped and a new one is made.
         */
        connect: function (clientId, newBoxId, user, password, domain, newBoshUrl) {
            var bare = user.indexOf('@') >= 0 ? user : user + '@' + domain;
            var fullJid = clientId ? bare + '/' + clientId : bare;

            boxId = newBoxId;
            boxJid = bare + '/' + newBoxId;

            if (isConnected() && jid === fullJid && boshUrl === newBoshUrl) {
                var bridge = android();
                if (bridge) {
                    bridge.onConnectedToXmppServer();
                    if (presences.hasOwnProperty(newBoxId)) {
                        bridge.onStbOnline();
                    }
                }
                return;
            }

            if (connection !== null) {
                var old = connection;
                connection = null;
                old.disconnect('reconnect');
            }

            jid = fullJid;
            boshUrl = newBoshUrl;
            presences = {};

            var conn = new Strophe.Connection(boshUrl);
            connection = conn;
            conn.connect(jid, password, function (status, condition) {
                onStatus(conn, status, condition);
            });
        },

        sendCommandPlayChannel: function (channelId, autoPlay) {
            sendCommand('playChannel', {channelId: channelId, autoPlay: autoPlay});
        },

        sendCommandPlayReplay: function (channelId, broadcastId, startPercent, startTime, endTime, autoPlay, fromStart) {
            sendCommand('playReplay', {
                channelId: channelId,
                broadcastId: broadcastId,
                startPercent: startPercent,
                startTime: startTime,
                endTime: endTime,
                autoPlay: autoPlay,
                fromStart: fromStart
            });
        },

        sendCommandPlayPvr: function (recordingId, startPercent, autoPlay) {
            sendCommand('playPvr', {recordingId: recordingId, startPercent: startPercent, autoPlay: autoPlay});
        },

        /** The service sends this before every play command: true wakes the box from standby. */
        sendCommandStandby: function (powerOn) {
            sendCommand('standby', {powerOn: powerOn});
        },

        /** Asks the box for its state and hands the DeviceState JSON to Android.callbackGetStates. */
        getDeviceState: function () {
            if (!isConnected() || !boxJid) {
                log('not connected, no device state');
                return;
            }
            var deviceId = boxId;
            var iq = $iq({type: 'get', to: boxJid}).c('command', {xmlns: NS, name: 'getDeviceState'});
            connection.sendIQ(iq, function (result) {
                var state = result.getElementsByTagNameNS(NS, 'state')[0];
                var bridge = android();
                if (bridge) {
                    bridge.callbackGetStates(deviceId, text(state) || JSON.stringify({success: false}));
                }
            }, function () {
                // error or timeout: the box does not answer
                var bridge = android();
                if (bridge) {
                    bridge.callbackGetStates(deviceId, JSON.stringify({success: false, powerOn: false}));
                }
            }, IQ_TIMEOUT);
        },

        /** The other online resources of the account, as SetTopBoxPresence objects. */
        getPresence: function () {
            var list = [];
            for (var resource in presences) {
                if (presences.hasOwnProperty(resource)) {
                    list.push(presences[resource]);
                }
            }
            return list;
        },

        releaseConnection: releaseConnection
    };

    window.xmppClient = xmppClient;
    // the service calls "javascript:releaseConnection()"
    window.releaseConnection = releaseConnection;

    window.addEventListener('load', function () {
        var bridge = android();
        if (bridge) {
            bridge.onWindowLoaded();
        }
    });

    if (android()) {
        android().onXmppClientInitialized();
    }
})(window);
