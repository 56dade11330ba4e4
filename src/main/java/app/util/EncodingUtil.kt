/*
 * Guesses a file's character set name from its leading bytes. detectPath wraps the path in a File,
 * detectFile reads the head with readHead, and detectBytes hands those bytes to EncodingDetector.
 * If the detector gives no result, the name "UTF-8" is returned.
 */
package app.util

import charset.EncodingDetector
import java.io.File
import java.io.FileInputStream

class EncodingUtil {

    companion object Detector {

        // Reads up to the first 8000 bytes of the file
        private fun readHead(file: File): ByteArray {
            // Only the bytes actually read are returned; a failed open returns no bytes.
            val length = 8000
            val buffer = ByteArray(length)
            var count = 0
            try {
                // One read call may fill less than the buffer even when the file is longer. An
                // end-of-stream result of -1 is clamped to 0, so copyOf always gets a valid
                // length.
                FileInputStream(file).use { fileInputStream ->
                    count = maxOf(fileInputStream.read(buffer), 0)
                }
            } catch (e: Exception) {
                System.err.println("Error: $e")
            }
            return buffer.copyOf(count)
        }

        fun detectFile(file: File): String {
            return detectBytes(readHead(file))
        }

        @JvmStatic
        fun detectBytes(bytes: ByteArray): String {
            val firstBytes = bytes
            val fenc = EncodingDetector()
            return fenc.setBytes(firstBytes).detect()?.charsetName ?: "UTF-8"
        }

        @JvmStatic
        fun detectPath(filePath: String): String {
            return detectFile(File(filePath))
        }

    }
}
