package space.talrinia.duels.utils

import java.io.File
import java.io.IOException

import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.java.JavaPlugin

/**
 * Classe utilitária para gerenciar arquivos de configuração (`YML`) no plugin.
 *
 * @param name Nome do arquivo de configuração (sem extensão).
 * @param plugin Instância do plugin principal.
 */
class Config(private val name: String, private val plugin: JavaPlugin) {

    /**
     * Arquivo de configuração `.yml`.
     */
    private val configFile: File = File(plugin.dataFolder.toString() + File.separator + name + ".yml")

    /**
     * Indica se o arquivo foi criado pela primeira vez.
     */
    private var wasCreated: Boolean = false

    /**
     * Objeto `FileConfiguration` que permite acessar e modificar as configurações do arquivo.
     */
    val config: FileConfiguration

    init {
        // If the default cannot be copied, loadConfiguration still runs and gives an empty
        // configuration for a missing file.
        if (!configFile.exists()) {
            try {
                configFile.parentFile.mkdirs() // Garante que a pasta exista
                // Passing false keeps an existing file from being overwritten. Only IOException is
                // caught here, so any other exception ends the constructor.
                plugin.saveResource("$name.yml", false) // Copia o arquivo padrão do JAR
                // Stays false when the file already existed or the copy failed.
                wasCreated = true // Marca como criado
            } catch (e: IOException) {
                plugin.logger.severe("Could not create ${name}.yml!")
                e.printStackTrace()
            }
        }

        // Carrega o conteúdo do arquivo YAML
        config = YamlConfiguration.loadConfiguration(configFile)
    }

    /**
     * Salva as modificações feitas no arquivo de configuração.
     */
    fun save() {
        try {
            // Writes the whole in-memory configuration. A failure is logged and not thrown, so
            // callers cannot tell it happened.
            config.save(configFile)
        } catch (e: IOException) {
            plugin.logger.severe("Could not save ${name}.yml!")
            e.printStackTrace()
        }
    }

    /**
     * Recarrega as configurações diretamente do arquivo YAML.
     */
    fun reload() {
        try {
            // Reloads into the same object, so code holding `config` sees the new values. Any
            // error, including bad YAML, is only logged.
            config.load(configFile)
        } catch (e: Exception) {
            plugin.logger.severe("Could not reload ${name}.yml!")
            e.printStackTrace()
        }
    }
}
