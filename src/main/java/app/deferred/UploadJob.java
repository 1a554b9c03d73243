/*
 * Uploads one file in resumable chunks. execute reads the resume offset from the control file,
 * then loops: it seeks, reads up to 64 KiB, and sends the block Base64-encoded as a WRITE_FILE
 * request with path, offset and a last flag. The server's acknowledged offset becomes the next
 * start; it is saved to the control file and reported as progress. The loop ends only when the
 * last block is acknowledged with the full length, or when an exception propagates to the caller.
 */
package app.deferred;

import access.AccessConnection;
import app.geo.EpsgTable;

import android.util.Base64;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Scanner;
import java.util.Vector;

import proto.ConnectionRequest;
import proto.ConnectionRequestBuilder;
import proto.ConnectionRequestType;
import proto.RequestKind;
import proto.ResponseType;

/** Sends its file to the server as id + "/" + name (id is the folder, name the file name). */
public class UploadJob extends DeferredJob {
    /**
     * 64 KiB per request; the Base64 text sent is about a third larger.
     */
    private static final int BLOCK = 65536;

    public UploadJob(int jobId, long jobTime, File sourceFile, String type, String folder, String fileName) {
        super(folder, jobId, jobTime, sourceFile, fileName, "", type);
    }

    /**
     * Writes the file in blocks, each answered with the bytes the server holds; the next block
     * starts there, so a retry or a server that lost a part resumes at the right place.
     */
    @Override
    public boolean execute(AccessConnection connection, Vector listeners, EpsgTable progress) throws Exception {
        // Marks the job Sending before any I/O, so listeners hear of it even if the file cannot be
        // opened.
        collectErrors(listeners);
        long total = sourceFile.length();
        // For example, a control file holding 131072 for a 200000-byte file resumes at the third
        // block. A stored value beyond the length restarts at 0.
        long offset = readOffset(total);
        byte[] block = new byte[BLOCK];
        RandomAccessFile file = new RandomAccessFile(sourceFile, "r");
        try {
            while (true) {
                file.seek(offset);
                // read returns -1 at end of file, and clamping it to 0 sends an empty block, as
                // for an empty file or an offset equal to the length.
                int count = Math.max(0, file.read(block));
                ConnectionRequestBuilder request = ConnectionRequest.DEFAULT_INSTANCE.createBuilder();
                request.setType(ConnectionRequestType.WRITE_FILE);
                request.path = id + "/" + name;
                request.offset = offset;
                request.data = Base64.encodeToString(block, 0, count, Base64.NO_WRAP);
                // For example, total 150000, offset 131072 and count 18928 sum to 150000, so this
                // block is marked last.
                request.last = offset + count >= total;
                connection.clear();
                connection.request(RequestKind.CONNECTION).setConnection(request);
                long held = connection.sendAndReceive(ResponseType.ACK).offset;
                // Success needs both the last flag and the server holding exactly total bytes.
                // Otherwise the loop goes on from whatever offset the server reports, even an
                // earlier one.
                if (request.last && held == total) {
                    return true;
                }
                // The next start is the server's offset, not offset + count, so a partly stored
                // block is resent from where the server stopped.
                offset = held;
                // Saved after each acknowledged block, so a retry after a crash resumes from the
                // last acknowledged offset.
                writeOffset(offset);
                progress.onProgress(offset, total);
            }
        } finally {
            // Closes the file both on success and when the exchange throws.
            file.close();
        }
    }

    private long readOffset(long total) {
        // Any failure, such as a missing control file or no number in it, counts as offset 0, a
        // fresh start.
        try (Scanner scanner = new Scanner(getControlFile())) {
            long offset = scanner.nextLong();
            return offset <= total ? offset : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private void writeOffset(long offset) throws IOException {
        // Overwrites the control file with only the decimal offset, the format readOffset parses.
        try (FileWriter writer = new FileWriter(getControlFile())) {
            writer.write(String.valueOf(offset));
        }
    }
}
