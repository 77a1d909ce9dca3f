/*
 * Builds and verifies signed binary messages laid out as a version byte, a kind byte, a 16-byte
 * nonce, a kind-specific body, and finally a 32-byte HMAC-SHA256 over everything before it.
 * request and response write their bodies through encode. readRequest and readResponse call
 * decode, which checks size, signature, version and kind, then returns a stream positioned at the
 * nonce. Both sides must hold identical key bytes, otherwise every read fails with a key mismatch.
 */
package org.dorlanor.stextras.net.proxy.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Schedule exchange over HMAC-signed plugin messages.
 * Requests advertise the applied schedule's network id and revision.
 */
public final class NetworkMessage {
    public static final String REQUEST_CHANNEL = "stextras:network_request";
    public static final String RESPONSE_CHANNEL = "stextras:network_response";
    /**
     * Cap on a whole message, signature included, enforced by decode.
     */
    public static final int MAX_BYTES = 256;

    /**
     * Paired with revision -1, this all-zero id marks a request sent with no applied schedule.
     */
    private static final UUID NONE = new UUID(0L, 0L);
    private static final int VERSION = 1, REQUEST = 0, RESPONSE = 1;
    private static final int SIGNATURE_BYTES = 32;

    public record Request(UUID nonce, UUID networkId, long revision) {
    }

    public record Response(UUID nonce, ScheduleSnapshot schedule) {
    }

    public static byte[] request(byte[] key, UUID nonce, ScheduleSnapshot applied) {
        return encode(key, REQUEST, nonce, out -> {
            // A null schedule is still written as two fields, so the request body is always 24
            // bytes and a full request is 2+16+24+32 = 74 bytes.
            uuid(out, applied == null ? NONE : applied.networkId());
            out.writeLong(applied == null ? -1L : applied.revision());
        });
    }

    public static Request readRequest(byte[] key, byte[] bytes) throws IOException {
        DataInputStream in = decode(key, bytes, REQUEST);
        // Constructor arguments are evaluated left to right, so the nonce is read before the
        // network id, matching the write order.
        Request value = new Request(uuid(in), uuid(in), in.readLong());
        // Trailing bytes or a revision below -1 reject the request, because -1 is the only
        // negative value and it stands for no schedule.
        if (in.available() != 0 || value.revision() < -1L) {
            throw new IOException("Invalid schedule request");
        }
        return value;
    }

    public static byte[] response(byte[] key, UUID nonce, ScheduleSnapshot schedule) {
        // The body is ScheduleSnapshot.encode output of 68 bytes, giving a 118-byte response,
        // under MAX_BYTES.
        return encode(key, RESPONSE, nonce, out -> out.write(schedule.encode()));
    }

    public static Response readResponse(byte[] key, byte[] bytes) throws IOException {
        DataInputStream in = decode(key, bytes, RESPONSE);
        // Everything after the nonce goes to ScheduleSnapshot.decode, which checks its own version
        // and exact length.
        return new Response(uuid(in), ScheduleSnapshot.decode(in.readAllBytes()));
    }

    private static byte[] encode(byte[] key, int kind, UUID nonce, Writer writer) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeByte(VERSION);
            out.writeByte(kind);
            uuid(out, nonce);
            writer.write(out);
            // The body is captured before the signature is appended to the same buffer, so the
            // HMAC covers version, kind, nonce and payload.
            byte[] body = buffer.toByteArray();
            out.write(sign(key, body));
            return buffer.toByteArray();
        } catch (IOException impossible) {
            throw new UncheckedIOException(impossible);
        }
    }

    private static DataInputStream decode(byte[] key, byte[] bytes, int kind) throws IOException {
        // The minimum of 50 bytes is the header, nonce and signature. A body that is too short for
        // its fields passes here but fails later with EOFException.
        if (bytes.length < 2 + 16 + SIGNATURE_BYTES || bytes.length > MAX_BYTES) {
            throw new IOException("Invalid message size");
        }
        byte[] body = Arrays.copyOf(bytes, bytes.length - SIGNATURE_BYTES);
        // MessageDigest.isEqual compares in time independent of where the bytes differ, and
        // nothing is parsed before the signature matches.
        if (!MessageDigest.isEqual(sign(key, body), Arrays.copyOfRange(bytes, body.length, bytes.length))) {
            throw new IOException("Network key does not match");
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        // The kind byte sits inside the signed body, so a signed request cannot be read as a
        // response.
        if (in.readUnsignedByte() != VERSION || in.readUnsignedByte() != kind) {
            throw new IOException("Unsupported network message");
        }
        return in;
    }

    private static byte[] sign(byte[] key, byte[] body) {
        try {
            // A fresh Mac is created per call, so no instance is shared between threads.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(body);
        } catch (GeneralSecurityException exception) {
            throw new IllegalStateException("HMAC-SHA256 unavailable", exception);
        }
    }

    private static void uuid(DataOutputStream out, UUID uuid) throws IOException {
        out.writeLong(uuid.getMostSignificantBits());
        out.writeLong(uuid.getLeastSignificantBits());
    }

    /**
     * Reads the most significant long first, mirroring the writer above.
     */
    private static UUID uuid(DataInputStream in) throws IOException {
        return new UUID(in.readLong(), in.readLong());
    }

    @FunctionalInterface
    private interface Writer { void write(DataOutputStream out) throws IOException; }

    private NetworkMessage() {
    }
}
