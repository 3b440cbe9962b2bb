/*
 * Packs and unpacks tar and gzip files with Apache Commons Compress. Packing is two steps: archive
 * writes a tar next to the source, then compressArchive gzips any file into a sibling ending in
 * .gz. Unpacking runs the other way in one call: unCompressArchiveGz gunzips into a sibling file
 * named without the last extension, then unCompressTar extracts that file into the same folder and
 * deletes it. Each entry's canonical target is checked against the extraction folder before
 * anything is written.
 */
package com.bridedex.core.utils

import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object CompressUtil {
    /**
     * Copy buffer size in bytes, 1024 * 1024 = 1,048,576.
     */
    private const val DEFAULT_FILE_SIZE = 1024 * 1024

    private fun archive(filesPath: String): String {
        val file = File(filesPath)
        // Entries are rooted at the source's own name, so a folder logs holding a.txt and
        // sub/b.txt yields logs/a.txt and logs/sub/b.txt in logs.tar, while a single file log.txt
        // is stored as log.txt/log.txt.
        val tarOut = TarArchiveOutputStream(FileOutputStream(file.absolutePath + ".tar"))
        val dirName = file.name
        if (file.isDirectory) {
            archiveDir(file,  tarOut, dirName)
        } else {
            archiveHandle(tarOut, file, dirName)
        }
        tarOut.close()
        return file.absolutePath + ".tar"
    }

    private fun archiveDir(parent: File, tarOut: TarArchiveOutputStream, dirName: String) {
        // Only files produce entries, so empty folders are absent from the tar; a null listing is
        // skipped.
        parent.listFiles()?.forEach { eachFile ->
            if (eachFile.isDirectory) {
                archiveDir(
                    eachFile,
                    tarOut,
                    "$dirName${File.separator}${eachFile.name}"
                )
            } else {
                archiveHandle(tarOut, eachFile, dirName)
            }
        }
    }

    private fun archiveHandle(tarOut: TarArchiveOutputStream, file: File, dirName: String) {
        val entry = TarArchiveEntry("$dirName${File.separator}${file.name}")
        // The tar header needs the size before the data is written, so it is taken from the file
        // length up front.
        entry.size = file.length()
        tarOut.putArchiveEntry(entry)
        val input = BufferedInputStream(FileInputStream(file))
        val temp = ByteArray(DEFAULT_FILE_SIZE)
        while (true) {
            val lenght = input.read(temp)
            if (lenght == -1) break
            tarOut.write(temp, 0, lenght)
        }
        input.close()
        tarOut.closeArchiveEntry()
    }

    /**
     * 压缩打包文件
     * @param path String
     * @return String
     */
    fun compressArchive(path: String): String {
        val input = BufferedInputStream(FileInputStream(path))
        val gzipOut = GzipCompressorOutputStream(BufferedOutputStream(FileOutputStream("$path.gz")))
        val temp = ByteArray(DEFAULT_FILE_SIZE)
        while (true) {
            val lenght = input.read(temp)
            if (lenght == -1) break
            gzipOut.write(temp, 0, lenght)
        }
        gzipOut.close()
        input.close()
        return "$path.gz"
    }

    /**
     * 解压缩 .tar.gz包
     * @param archive String
     */
    fun unCompressArchiveGz(archive: String): String? {
        val file = File(archive)
        val input = BufferedInputStream(FileInputStream(file))
        // Drops only the last extension, so "pkg.tar.gz" becomes "pkg.tar" in the same folder; a
        // name without a dot makes lastIndexOf return -1 and substring throw.
        var finalName = file.name.substring(0, file.name.lastIndexOf("."))
        finalName = (file.parent ?: "") + File.separator + finalName
        val output = BufferedOutputStream(FileOutputStream(finalName))
        val tarIn = GzipCompressorInputStream(input)
        val temp = ByteArray(DEFAULT_FILE_SIZE)
        while (true) {
            val lenght = tarIn.read(temp)
            if (lenght == -1) break
            output.write(temp, 0, lenght)
        }
        tarIn.close()
        output.flush()
        output.close()
        return unCompressTar(finalName)
    }

    /**
     * 解压缩package.tar包
     * @param finalName String
     */
    private fun unCompressTar(finalName: String): String? {
        val file = File(finalName)
        val prePath  = file.parent ?: ""
        val tarIn = TarArchiveInputStream(FileInputStream(file))
        var tempEntry: TarArchiveEntry? = tarIn.nextTarEntry
        // The returned path is the first entry's name with every "._" removed, under the folder;
        // an empty tar has no first entry and the !! throws.
        var realPath = prePath + File.separator + tempEntry!!.name.replace("._", "")
        val baseDir = File(prePath)
        while (tempEntry != null) {
            val unzipFile = File(prePath + File.separator + tempEntry.name)
            // Canonical paths resolve ".." and links, so an entry like "../x" lands outside the
            // folder and aborts the whole extraction with an IOException, leaving files already
            // written in place.
            if (!isInsideDir(baseDir, unzipFile)) {
                tarIn.close()
                throw IOException("Entry is outside of the target dir: ${tempEntry.name}")
            }
            if (tempEntry.isDirectory) {
                unzipFile.mkdirs()
            } else {
                unzipFile.parentFile?.let { outFile ->
                    if (!outFile.exists()) {
                        outFile.mkdirs()
                    }
                }
                val out = BufferedOutputStream(FileOutputStream(unzipFile))
                val temp = ByteArray(1024 * 1024)
                while (true) {
                    val lenght = tarIn.read(temp)
                    if (lenght == -1) break
                    out.write(temp, 0, lenght)
                }
                out.flush()
                out.close()
            }
            tempEntry = tarIn.nextTarEntry
        }
        tarIn.close()
        //解压完删除tar包
        file.delete()
        return realPath
    }

    private fun isInsideDir(baseDir: File, target: File): Boolean {
        val basePath = baseDir.canonicalPath
        val targetPath = target.canonicalPath
        // The trailing separator keeps a sibling like /data/appx from matching the base /data/app;
        // the base itself also counts as inside.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath == basePath || targetPath.startsWith(prefix)
    }
}
