/*
 * Holds one TCP session to an Access server and runs a strict request-then-response exchange over
 * it. Callers connect with open, then build a request with request(kind), which stores it as the
 * pending envelope. send flattens that envelope into a key/value frame and writes it, and receive
 * reads one frame back and checks its type. login and validate are the built-in connection
 * requests, and getContext creates on first use the single VehicleContext bound to this session.
 * Every I/O failure closes the socket, so connected turns false and the session has to be opened
 * again.
 */
package access;

import android.util.Log;

import app.deferred.TrackingException;

import com.dratalia.access.deferred.RetryException;
import com.dratalia.net.storage.errors.StorageException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import proto.ConnectionRequestBuilder;
import proto.ConnectionRequest;
import proto.ConnectionRequestType;
import proto.RequestEnvelope;
import proto.RequestKind;
import proto.ResponseEnvelope;
import proto.ResponseType;
import proto.Wire;

/**
 * A session with an Access server: one request frame out, one or more response frames back (see
 * Wire). Errors: network trouble as TrackingException (1001 can't connect, 1002 connection lost),
 * 1005 a message is missing, 1006 an unexpected response; server errors keep the server's code,
 * and 503 (busy) comes as RetryException.
 */
public final class AccessConnection {
    public final int port;
    public final String clientName;
    public final String host;
    /**
     * Set by login only after the server acknowledges; token is sent back by a later login whose
     * password is null.
     */
    public String user;
    public String token;
    /**
     * True only between a successful open and the next close, and every read or write failure
     * calls close.
     */
    public boolean connected;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    /**
     * The one envelope being built: request replaces it, and send consumes it and resets it to
     * null.
     */
    private RequestEnvelope pending;
    private VehicleContext context;

    public AccessConnection(int port, String clientName, String host) {
        this.port = port;
        this.clientName = clientName;
        this.host = host;
    }

    /** Connects; the setting smartdirt.standin, when set, replaces the code's host names (*.uploads.example). */
    public void open() throws StorageException {
        String standin = System.getProperty("smartdirt.standin");
        // The override address from a system property replaces the host only when it is non-empty
        // and the host ends with the reserved suffix; otherwise the host is used as given.
        String address = standin != null && !standin.isEmpty() && host.endsWith(".uploads.example") ? standin : host;
        try {
            socket = new Socket();
            // Connecting gives up after 15 s; after that each read blocks at most 60 s and then
            // fails as an IOException, which receive reports as a lost connection.
            socket.connect(new InetSocketAddress(address, port), 15000);
            socket.setSoTimeout(60000);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            connected = true;
        } catch (IOException e) {
            // Closing here releases a socket that was created but never connected.
            close();
            throw new TrackingException(1001, "Can't connect to " + address + ":" + port, e);
        }
    }

    public void close() {
        // Cleared first so the flag drops even when closing the socket itself throws.
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.w("access", "Error closing connection: " + e.getMessage());
        }
    }

    /** Logs in with the password, or with the token when the password is null; keeps the server's token. */
    public void login(String user, String password) throws StorageException {
        ConnectionRequestBuilder request = ConnectionRequest.DEFAULT_INSTANCE.createBuilder();
        request.setType(ConnectionRequestType.LOGIN);
        request.user = user;
        request.password = password;
        // The stored token goes only with a password-less login, so a password login never carries
        // an old token.
        request.token = password == null ? token : null;
        request.client = clientName;
        request(RequestKind.CONNECTION).setConnection(request);
        ResponseEnvelope response = sendAndReceive(ResponseType.ACK);
        // Reached only after an ACK, because sendAndReceive throws on any error response, so a
        // failed login leaves user unchanged.
        this.user = user;
        // An answer without a token keeps the previous one.
        if (response.token != null) {
            token = response.token;
        }
    }

    /** Checks that the session still stands. */
    public void validate() throws StorageException {
        ConnectionRequestBuilder request = ConnectionRequest.DEFAULT_INSTANCE.createBuilder();
        request.setType(ConnectionRequestType.PING);
        request(RequestKind.CONNECTION).setConnection(request);
        sendAndReceive(ResponseType.ACK);
    }

    public VehicleContext getContext() {
        if (context == null) {
            context = new VehicleContext(this);
        }
        return context;
    }

    /** Drops a request built but not sent. */
    public void clear() {
        pending = null;
    }

    /** Starts the next request frame of this kind; send() writes it. */
    public RequestEnvelope request(RequestKind kind) {
        // Any request built but not sent is discarded, since only one can be pending.
        pending = new RequestEnvelope();
        pending.kind = kind;
        return pending;
    }

    public void send() throws StorageException {
        if (pending == null) {
            throw new StorageException("No request to send", 1005);
        }
        Map<String, String> frame = new HashMap<>();
        // Flattens the envelope into the map under an empty key prefix; receive reads with the
        // same empty prefix.
        Wire.put(pending, "", frame);
        // Cleared before writing, so a request whose write failed is not sent again by a later
        // send.
        pending = null;
        try {
            Wire.writeFrame(out, frame);
        } catch (IOException e) {
            close();
            throw new TrackingException(1002, "Connection lost: " + e.getMessage(), e);
        }
    }

    /** Reads one response frame, which must be of this type. */
    public ResponseEnvelope receive(ResponseType type) throws StorageException {
        ResponseEnvelope response;
        try {
            response = Wire.get(ResponseEnvelope.class, Wire.readFrame(in), "");
        } catch (IOException e) {
            close();
            throw new TrackingException(1002, "Connection lost: " + e.getMessage(), e);
        }
        // Error frames are checked before the type, so an error is never reported as a type
        // mismatch; for example code 503 becomes RetryException, while a code such as 401 becomes
        // a StorageException carrying 401.
        if (response.type == ResponseType.ERROR) {
            if (response.code == 503) {
                throw new RetryException(response.message, response.code);
            }
            throw new StorageException(response.message, response.code);
        }
        // Any other non-error type, such as TRACKING when ACK was asked for, fails with 1006.
        if (response.type != type) {
            throw new StorageException("Expected " + type + " response, got " + response.type, 1006);
        }
        return response;
    }

    public ResponseEnvelope sendAndReceive(ResponseType type) throws StorageException {
        send();
        return receive(type);
    }

    /**
     * Used after parsing to reject an answer whose expected part is absent, as code 1005.
     */
    public static void verify(Object message) throws StorageException {
        if (message == null) {
            throw new StorageException("Missing message in response", 1005);
        }
    }
}
