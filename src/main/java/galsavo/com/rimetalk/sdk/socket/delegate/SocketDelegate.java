/*
 * Callback interface for socket events: network state changes, connect and disconnect, incoming
 * text and photo data as string-keyed tables, voice start, frames, end and errors by integer code,
 * and user-list requests.
 */
package galsavo.com.rimetalk.sdk.socket.delegate;

import java.util.Hashtable;

public interface SocketDelegate {

    void networkStateChanged(int networkState);

    void connect();

    void disconnect(boolean isAlert);

    void receiveTextData(Hashtable<String, Object> data);

    void receivePhotoData(Hashtable<String, Object>data);

    void receiveVoiceOnData();

    void receiveVoiceData(byte[] data);

    void receiveVoiceOffData(Hashtable<String, Object> data);

    void receiveVoiceOnError(int code);

    void receiveVoiceOffError(int code);

    void requestGetUserList();
}
