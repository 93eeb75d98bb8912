/*
 * Builds a machine fingerprint from up to three hardware serials, read through wmic on Windows and
 * through sysfs files or shell commands elsewhere. The serials that are found are joined with
 * dashes and hashed with SHA-256 into 64 hex digits. Each probe swallows its errors and returns
 * null, so missing sources are simply left out of the join.
 */
package space.talrinia.duels.utils.security

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

object HWIDUtil {
    /**
     * Generates a hardware ID by combining the motherboard serial number, processor ID, and disk serial number.
     * The combined hardware ID is then hashed using SHA-256.
     * @return the SHA-256 hash of the combined hardware ID
     */
    fun getHWID(): String {
        val motherboardSerial: String? = getMotherboardSerial()
        val processorId: String? = getProcessorID()
        val diskSerial: String? = getDiskSerial()

        val parts = listOfNotNull(motherboardSerial, processorId, diskSerial)
        // For example, a board serial A and a disk serial C with no processor ID give "A-C".
        val hardwareID = parts.joinToString(separator = "-")

        return hash(hardwareID)
    }

    private fun getMotherboardSerial(): String? {
        return if (isWindows()) {
            runCommand(listOf("wmic", "baseboard", "get", "serialnumber"), "SerialNumber")
        } else {
            val possiblePaths = listOf(
                "/sys/class/dmi/id/board_serial",
                "/sys/class/dmi/id/product_serial",
                "/sys/devices/virtual/dmi/id/board_serial",
                "/proc/device-tree/serial-number"
            )
            // Paths are tried in order, and the first existing file with non-blank content wins. A
            // read error on one path just moves on to the next.
            possiblePaths.firstNotNullOfOrNull { path ->
                try {
                    File(path).takeIf { it.exists() }?.readText()?.trim()?.takeIf { it.isNotEmpty() }
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    private fun getProcessorID(): String? {
        return if (isWindows()) {
            runCommand(listOf("wmic", "cpu", "get", "ProcessorId"), "ProcessorId")
        } else {
            runCommand(listOf("cat", "/proc/cpuinfo"), "Serial")
        }
    }

    private fun getDiskSerial(): String? {
        return if (isWindows()) {
            runCommand(listOf("wmic", "diskdrive", "get", "serialnumber"), "SerialNumber")
        } else {
            runCommand(listOf("lsblk", "-o", "SERIAL"), "SERIAL")
        }
    }

    /**
     * The key argument is not used. The result is the trimmed second output line, which for wmic
     * and lsblk is the first value below the header row.
     */
    private fun runCommand(command: List<String>, key: String? = null): String? {
        return try {
            val process = ProcessBuilder(command).start()
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val lines = reader.readLines()
            if (lines.size > 1) {
                lines[1].trim().takeIf { it.isNotEmpty() }
            } else null
        } catch (e: Exception) {
            null
        }
    }

    private fun hash(input: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val hashBytes = md.digest(input.toByteArray(StandardCharsets.UTF_8))
        // Signum 1 keeps the number non-negative, and padStart restores the leading zeros that
        // toString drops.
        return BigInteger(1, hashBytes).toString(16).padStart(64, '0')
    }

    private fun isWindows(): Boolean = System.getProperty("os.name").lowercase().contains("win")
}
