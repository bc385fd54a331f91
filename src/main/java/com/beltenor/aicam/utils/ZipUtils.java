/*
 * Writes a file, or a directory's contents, into a zip archive at the given path. zip opens the
 * output stream and hands each top-level item to zipFileOrDirectory, which recurses through
 * subdirectories and builds entry names from a relative prefix, so the chosen source directory
 * itself never appears in the names. Any path containing ".zip" is left out. IOExceptions are
 * printed and rethrown, and streams are closed in finally blocks.
 */
package com.beltenor.aicam.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 压缩文件和文件夹
     *
     * @param srcFileString
     * 要压缩的文件或文件夹
     * @param zipFileString
     * 压缩完成的zip路径
     */
    public static void zip(String srcFileString, String zipFileString) throws IOException {
        // 创建ZIP
        ZipOutputStream outZip = null;
        // IOExceptions are printed and thrown on to the caller, so a failed read or write, or a
        // source that cannot be listed, never passes for a whole archive. The stream is still
        // closed in finally.
        try {
            outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
            // 创建文件
            File file = new File(srcFileString);
            // 压缩
            if (file.isFile()) {
                // A single file is stored at the archive root under its own name, e.g.
                // /sdcard/log.txt becomes the entry log.txt.
                zipFileOrDirectory(outZip, file, "");
            } else {
                // For a directory, each child starts with an empty prefix. listFiles gives null
                // when the path is missing, is not a directory or cannot be read, and that case is
                // reported as FileNotFoundException.
                File[] files = file.listFiles();
                if (files == null) throw new FileNotFoundException(srcFileString);
                for (int i = 0; i < files.length; i++) {
                    zipFileOrDirectory(outZip, files[i], "");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // 记得关闭资源
                if (outZip != null) {
                    outZip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static void zipFileOrDirectory(ZipOutputStream out, File fileOrDirectory, String curPath) throws IOException {
        // 跳过zip文件
        if (fileOrDirectory != null && fileOrDirectory.getPath().contains(".zip")) {
            return;
        }
        FileInputStream in = null;
        try {
            // 如果不是目录
            if (!fileOrDirectory.isDirectory()) {
                // 压缩文件
                byte[] buffer = new byte[4096];
                int bytes_read;
                // 文件
                in = new FileInputStream(fileOrDirectory);
                // 实例代表一个条目内的ZIP
                ZipEntry entry = new ZipEntry(curPath + fileOrDirectory.getName());
                // 把上面创建的ZipEntry对象添加到"ZIP输出流"中
                // 是因为虽然创建了entry对象,但是他还没有关联到"ZIP输出流"中
                // 所以下一句是关联起来
                out.putNextEntry(entry);
                // Only bytes_read bytes are written, so a short final read does not copy stale
                // buffer contents.
                while ((bytes_read = in.read(buffer)) != -1) {
                    // 将一个字节数组写入当前ZIP条目
                    out.write(buffer, 0, bytes_read);
                }
                out.closeEntry();
            } else {
                // 压缩目录
                File[] entries = fileOrDirectory.listFiles();
                if (entries == null) throw new FileNotFoundException(fileOrDirectory.getPath());
                // Directories produce no entry of their own, only a name prefix: a folder sub
                // holding b.jpg yields the entry sub/b.jpg, and an empty folder yields nothing.
                for (int i = 0; i < entries.length; i++) {
                    // 递归压缩，更新curPaths
                    zipFileOrDirectory(out, entries[i], curPath + fileOrDirectory.getName() + "/");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // A failure while closing the input is only printed, so an entry already written is
            // kept.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
