/*
 * Unpacks a zip archive into a folder, or a gzip file into a single file, beside the source,
 * naming the output by cutting the extension off the given path. UnZip and UnGZip each derive that
 * output path through their matching extract method, copy the data through a 1024-byte buffer, log
 * the start and end, and report success as a boolean instead of throwing.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnGZipFile {
    public final String CLASS_NAME = "UnGZipFile";

    /**
     * Any exception, including the outside-directory check below, stops extraction and returns
     * false; entries already written stay on disk.
     */
    public boolean UnZip(final String zpath){
        boolean ret = true;

        final String openFileName = extractUnZipFileName(zpath);

        try {

            FTLUtil.log_i(CLASS_NAME, "UnZip", "Extracting  -> " + openFileName + "...");

            FileInputStream fis = new FileInputStream(zpath);
            //ZipInputStream
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze = zis.getNextEntry();
            // The trailing separator keeps a sibling folder such as abc2 from passing the prefix
            // test for abc.
            String targetDir = new File(openFileName).getCanonicalPath() + File.separator;


            while(ze != null) {
                //file name
                String fileName = ze.getName();

                File newFile = new File(openFileName + File.separator + fileName);
                // reject entries that would be written outside the target directory
                if (!newFile.getCanonicalPath().startsWith(targetDir)) {
                    throw new IOException("Zip entry outside target directory: " + fileName);
                }
                File parentFile = newFile.getParentFile();

                // Directory entries only create folders; file entries first create their parent
                // folders so nested paths can be opened for writing.
                if(ze.isDirectory()) {
                    newFile.mkdirs();
                } else if(parentFile != null) {
                    parentFile.mkdirs();

                    FileOutputStream fos = new FileOutputStream(newFile);

                    byte[] buff = new byte[1024];
                    int length;


                    // read returns -1 at the end of the current entry, which ends this copy before
                    // the next entry is fetched.
                    while ((length = zis.read(buff)) > 0)
                        fos.write(buff, 0, length);

                    fos.close();
                }

                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();

            FTLUtil.log_i(CLASS_NAME, "UnZip", "Extracting Complete");

        } catch (Exception e) {
            ret = false;
            FTLUtil.log_e(e);
        }
        return ret;
    }

    /**
     * ret becomes true only after both streams close; a file already at the output path is
     * truncated and overwritten.
     */
    public boolean UnGZip(final String gzpath){
        boolean ret = false;
        byte[] buffer = new byte[1024];
        final String openFileName = extractUnGZipFileName(gzpath);

        try{
            FTLUtil.log_i(CLASS_NAME, "UnGZip", "Extracting " + gzpath + " -> " + openFileName + "...");
            GZIPInputStream gzis = new GZIPInputStream(new FileInputStream(gzpath));
            FileOutputStream out = new FileOutputStream(openFileName);

            int len;
            while((len = gzis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            out.close();
            gzis.close();

            FTLUtil.log_i(CLASS_NAME, "UnGZip", "Extracting Complete");
            ret = true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Use zip file name(ex. abc.zip --> abc)
     * @param zpath zip file path
     * @return file name remove .zip
     */
    public String extractUnZipFileName(final String zpath) {
        // Cuts the last four characters without checking them, so abc.ZIP also gives abc; a path
        // shorter than four characters throws.
        return zpath.substring(0, zpath.length() - 4);
    }

    /**
     * Use gzip file name(ex. /first/second.so.gz --> /first/second.so)
     * @param gzpath GZip file path
     * @return file name remove .gz
     */
    public String extractUnGZipFileName(final String gzpath) {
        // Cuts the last three characters without checking them; a path shorter than three
        // characters throws.
        return gzpath.substring(0, gzpath.length() - 3);
    }
}
