package space.talrinia.duels.utils

import java.util.regex.Pattern

import net.md_5.bungee.api.ChatColor

import org.bukkit.Bukkit

object CC {

    // Regex para buscar os padrões de cor hexadecimal do Minecraft
    private val hexPattern = Pattern.compile("&#[A-Fa-f0-9]{6}")

    /**
     * Traduz códigos de cores hexadecimais e alternativas para o formato correto.
     *
     * @param text Texto com códigos de cores.
     * @return Texto formatado com cores aplicadas.
     */
    fun translate(text: String): String {
        var result = text
        val matcher = hexPattern.matcher(result)

        // The matcher scans the original text, so replacing codes in result does not shift the
        // positions it finds.
        while (matcher.find()) {
            try {
                val color = matcher.group()
                val hexColor = color.replace("&", "").replace("x", "#") // Converte '&#FFFFFF' para '#FFFFFF'
                val bungeeColor = ChatColor.of(hexColor) // Converte hex para ChatColor do Bungee API

                // String.replace swaps every copy of this code at once, so a later match of the
                // same code finds nothing left to replace.
                result = result.replace(color, bungeeColor.toString()) // Substitui no texto
            } catch (_: Exception) {} // Ignora erros caso o código hexadecimal seja inválido
        }

        // Hex codes are converted first, then the remaining & codes.
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', result) // Aplica cores alternativas '&'
    }

    /**
     * Envia uma mensagem para o console.
     *
     * @param msg Mensagem a ser enviada.
     */
    fun console(msg: String?) {
        // A null message is dropped without output.
        if (msg != null) Bukkit.getServer().consoleSender.sendMessage(translate(msg))
    }

    /**
     * Envia uma mensagem para todos os jogadores online.
     *
     * @param msg Mensagem a ser enviada.
     */
    fun broadcast(msg: String?) {
        if (msg != null) {
            val translatedMsg = translate(msg)
            Bukkit.getOnlinePlayers().forEach { it.sendMessage(translatedMsg) }
        }
    }
}
