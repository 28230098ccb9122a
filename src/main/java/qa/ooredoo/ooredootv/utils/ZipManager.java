/*
 * Packs a list of files into one flat zip archive, each stored under its bare file name at default
 * compression. packZipFiles checks its arguments, creates the archive and streams each file into
 * its own entry through zipFile. On an IOException it closes the stream, deletes the partial
 * archive and rethrows.
 */
package qa.ooredoo.ooredootv.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipManager {

    private static final String TAG = "ZipManager";

    /**
     * The directory path is joined to the name with no separator added, so it must end with one,
     * as in "/sdcard/out/" + "a.zip". An existing archive is overwritten, and two files with the
     * same name cause a ZipException for the duplicate entry, which triggers the cleanup below.
     */
    public static void packZipFiles(String targetDirectoryPath, String zipFileName, List<File> files) throws IOException, IllegalArgumentException {

        Logger.d(TAG, "Zip File Name: " + zipFileName + ", Target Directory: " + targetDirectoryPath);

        if (targetDirectoryPath == null || targetDirectoryPath.isEmpty()) {
            throw new IllegalArgumentException("Target Directory is not set");
        }

        if (zipFileName == null || zipFileName.isEmpty()) {
            throw new IllegalArgumentException("zip File Name is not set");
        }

        if (files == null || files.isEmpty()) {
            throw new IllegalArgumentException("List of files to zip is empty");
        }

        File zipFile = new File(targetDirectoryPath + zipFileName);

        // Created outside the try, so a failure to open the archive propagates with nothing to
        // delete.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));

        try {
            zos.setLevel(Deflater.DEFAULT_COMPRESSION);

            for (File file : files) {
                zipFile(zos, file);
            }

            zos.flush();
            zos.close();
        } catch (IOException e) {
            try {
                zos.close();
            } catch (IOException ignored) {
            }
            // Removes the partial archive so a failed run leaves no truncated zip behind.
            zipFile.delete();
            throw e;
        }

        Logger.d(TAG, "Done");

    }

    /**
     * An unreadable file is skipped with only a debug line, so the archive can hold fewer entries
     * than the list.
     */
    private static void zipFile(ZipOutputStream zos, File file) throws IOException {

        if (!file.canRead()) {
            Logger.d(TAG, "Cannot read " + file.getCanonicalPath() + " (maybe because of permissions)");
            return;
        }

        Logger.d(TAG, "Compressing " + file.getName());

        zos.putNextEntry(new ZipEntry(file.getName()));

        FileInputStream fis = new FileInputStream(file);

        try {
            // Copies in chunks of up to 4092 bytes until read returns -1 at end of file.
            byte[] buffer = new byte[4092];
            int byteCount;
            while ((byteCount = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, byteCount);
            }
        } finally {
            // The input is closed even when a write fails; the entry is closed only after a full
            // copy, and a failure propagates to packZipFiles.
            fis.close();
        }
        zos.closeEntry();

    }
}
