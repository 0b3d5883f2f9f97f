/*
 * Callbacks a TCP link reports: connected, disconnected with error flag, client info sent, bytes
 * read.
 */
package galsavo.com.rimetalk.sdk.socket.delegate;

public interface TcpDelegate {

    void tcpDidConnect();
    void tcpDidDisconnect(boolean isError);

    void tcpDidSendClientInfo();
    void tcpDidRead(byte[] data);
}
