/*
 * Reads a 32-byte secret stored as unpadded URL-safe Base64 text in a file named network.key
 * inside the given directory. When asked, it first creates that file with fresh random bytes.
 * Every failure ends in an IOException: a missing file, a file over 128 bytes, text that is not
 * valid Base64, or a decoded length other than 32.
 */
package org.dorlanor.stextras.net.proxy.protocol;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.Base64;

public final class NetworkKey {
    public static final String FILE_NAME = "network.key";

    /**
     * Loads the shared 32-byte network key from the given directory, generating
     * it first when requested and not yet present.
     */
    public static byte[] load(Path directory, boolean generate) throws IOException {
        Files.createDirectories(directory);
        Path file = directory.resolve(FILE_NAME);
        // An existing file is never overwritten, even when generate is true.
        if (generate && !Files.exists(file)) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            // On POSIX stores the file is created owner read/write only before any key text is
            // written, so the permissions hold from the start. If another process creates the file
            // between the exists check and this point, createFile throws.
            if (Files.getFileStore(directory).supportsFileAttributeView("posix")) {
                Files.createFile(file, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            } else {
                Files.createFile(file);
            }
            // 32 bytes encode to 43 unpadded characters, followed by a newline.
            Files.writeString(file, Base64.getUrlEncoder().withoutPadding().encodeToString(key) + "\n");
        }

        // The 128-byte cap bounds the read, and a generated file of 44 bytes fits well under it.
        if (Files.isRegularFile(file) && Files.size(file) <= 128L) {
            try {
                // trim() removes the trailing newline. A decoder IllegalArgumentException falls
                // through to the invalid-key error.
                byte[] decoded = Base64.getUrlDecoder().decode(Files.readString(file).trim());
                if (decoded.length == 32) return decoded;
            } catch (IllegalArgumentException ignored) {
            }
            throw new IOException("Invalid network key in " + file);
        }
        throw new IOException("Missing or invalid " + file);
    }

    private NetworkKey() {
    }
}
