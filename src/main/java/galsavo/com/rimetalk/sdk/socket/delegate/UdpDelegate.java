/*
 * Callbacks a UDP link reports: connected, disconnected, and each received byte array.
 */
package galsavo.com.rimetalk.sdk.socket.delegate;

public interface UdpDelegate {

    void udpDidConnect();
    void udpDidDisconnect();
    void udpDidRead(byte[] data);
}
