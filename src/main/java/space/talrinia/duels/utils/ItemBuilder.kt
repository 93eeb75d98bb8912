package space.talrinia.duels.utils

import java.util.function.Consumer

import org.bukkit.Material
import org.bukkit.enchantments.Enchantment
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ArmorMeta
import org.bukkit.inventory.meta.ItemMeta
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.inventory.meta.trim.ArmorTrim
import org.bukkit.inventory.meta.trim.TrimMaterial
import org.bukkit.inventory.meta.trim.TrimPattern

import space.talrinia.duels.DuelsPlugin

/**
 * Wraps one ItemStack and changes it in place. build() returns that same instance, so editing the
 * builder after build() also changes the returned item.
 */
class ItemBuilder private constructor(private val item: ItemStack) {
    constructor(material: Material) : this(ItemStack(material))

    /**
     * copyOf clones its argument, so the caller's stack is never modified.
     */
    companion object {

        /**
         * Cria um `ItemBuilder` a partir de uma cópia de um `ItemStack` existente.
         *
         * @param item O `ItemStack` a ser clonado e modificado.
         * @return Um novo `ItemBuilder` com a cópia do item.
         */
        fun copyOf(item: ItemStack) = ItemBuilder(item.clone())
    }

    /**
     * Aplica uma função para modificar o item.
     *
     * @param function Função a ser aplicada no `ItemStack`.
     * @return O `ItemBuilder` atualizado.
     */
    fun edit(function: Consumer<ItemStack>) = apply { function.accept(item) }

    /**
     * Aplica uma alteração no `ItemMeta` do item.
     *
     * @param metaConsumer Função que modifica o `ItemMeta`.
     * @return O `ItemBuilder` atualizado.
     */
    fun meta(metaConsumer: Consumer<ItemMeta>) = edit {
        // itemMeta is a copy, so changes only apply once it is assigned back below. Meta is null
        // for AIR, and then the consumer never runs.
        val meta = it.itemMeta

        if (meta != null) {
            metaConsumer.accept(meta)
            it.itemMeta = meta
        }
    }

    /**
     * Aplica uma alteração no `ItemMeta` se ele for do tipo `T`.
     *
     * @param T Tipo de `ItemMeta` esperado.
     * @param metaClass Classe do `ItemMeta`.
     * @param metaConsumer Função que modifica o `ItemMeta`.
     * @return O `ItemBuilder` atualizado.
     */
    fun <T : ItemMeta> meta(metaClass: Class<T>, metaConsumer: Consumer<T>) = meta {
        // When the meta is not a T, nothing happens and no error is raised.
        if (metaClass.isInstance(it)) metaConsumer.accept(metaClass.cast(it))
    }

    /**
     * Define o tipo do item.
     *
     * @param material `Material` do item.
     * @return O `ItemBuilder` atualizado.
     */
    fun type(material: Material) = edit { item: ItemStack ->
        item.type = material
    }

    /**
     * Define a durabilidade do item.
     *
     * @param data Valor de durabilidade.
     * @return O `ItemBuilder` atualizado.
     */
    fun data(data: Int) = durability(data.toShort())

    /**
     * Define a durabilidade do item.
     *
     * @param durability Valor de durabilidade.
     * @return O `ItemBuilder` atualizado.
     */
    fun durability(durability: Short) = edit { item ->
        item.durability = durability
    }

    /**
     * Define a quantidade do item.
     *
     * @param amount Quantidade do item.
     * @return O `ItemBuilder` atualizado.
     */
    fun amount(amount: Int) = edit { it.amount = amount }

    /**
     * Adiciona um encantamento ao item.
     *
     * @param enchantment Tipo de encantamento.
     * @param level Nível do encantamento.
     * @return O `ItemBuilder` atualizado.
     */
    fun enchant(enchantment: Enchantment, level: Int = 1) = meta {
        // Passing true ignores the level cap, so a level above the vanilla maximum, such as 10, is
        // kept.
        it.addEnchant(enchantment, level, true)
    }

    /**
     * Define o padrão e o material de uma armadura com trim.
     *
     * @param pattern Padrão de trim.
     * @param material Material da trim.
     * @return O `ItemBuilder` atualizado.
     */
    fun upgrade(pattern: TrimPattern, material: TrimMaterial) = meta {
        // Items whose meta is not ArmorMeta are left unchanged.
        if (it is ArmorMeta) it.trim = ArmorTrim(material, pattern)
    }

    /**
     * Remove um encantamento do item.
     *
     * @param enchantment Tipo de encantamento a ser removido.
     * @return O `ItemBuilder` atualizado.
     */
    fun removeEnchant(enchantment: Enchantment) = meta {
        it.removeEnchant(enchantment)
    }

    /**
     * Remove todos os encantamentos do item.
     *
     * @return O `ItemBuilder` atualizado.
     */
    fun removeEnchants() = meta { itemMeta ->
        itemMeta.enchants.keys.forEach { itemMeta.removeEnchant(it) }
    }

    /**
     * Define o nome de exibição do item.
     *
     * @param name Nome do item.
     * @return O `ItemBuilder` atualizado.
     */
    fun name(name: String) = meta {
        it.setDisplayName(CC.translate(name))
    }

    /**
     * Define a lore do item.
     *
     * @param lore Linhas da lore.
     * @return O `ItemBuilder` atualizado.
     */
    fun lore(vararg lore: String) = lore(lore.toList())

    /**
     * Define a lore do item.
     *
     * @param lore Lista de linhas da lore.
     * @return O `ItemBuilder` atualizado.
     */
    fun lore(lore: List<String>) = meta {
        // Replaces the whole lore. An empty list leaves the item with no lore lines.
        it.lore = lore.map { line: String -> CC.translate(line) }
    }

    /**
     * Adiciona linhas à lore existente do item.
     *
     * @param lines Linhas a serem adicionadas.
     * @return O `ItemBuilder` atualizado.
     */
    fun addLore(vararg lines: String) = addLore(lines.map { CC.translate(it) })

    /**
     * Adiciona uma lista de linhas à lore existente do item.
     *
     * @param lines Lista de linhas a serem adicionadas.
     * @return O `ItemBuilder` atualizado.
     */
    fun addLore(lines: List<String>) = meta {
        // Starts from an empty list when the item has no lore, then writes the combined list back.
        val lore = it.lore ?: mutableListOf()
        lore.addAll(lines.map { line -> CC.translate(line) })
        it.lore = lore
    }

    /**
     * Define o proprietário de um item de cabeça do jogador (Skull).
     *
     * @param owner Nome do jogador proprietário.
     * @return O `ItemBuilder` atualizado.
     */
    fun owner(owner: String) = meta(SkullMeta::class.java) { skullMeta ->
        skullMeta.owningPlayer = DuelsPlugin.INSTANCE.server.getOfflinePlayer(owner)
    }

    /**
     * Adiciona flags ao item (ocultação de propriedades, como encantamentos).
     *
     * @param flags Conjunto de flags `ItemFlag` a serem adicionadas.
     * @return O `ItemBuilder` atualizado.
     */
    fun flags(vararg flags: ItemFlag) = meta {
        // An empty vararg adds no flags.
        it.addItemFlags(*flags)
    }

    /**
     * Adiciona todas as flags de item existentes.
     *
     * @return O `ItemBuilder` atualizado.
     */
    fun flags() = flags(*ItemFlag.values())

    /**
     * Remove flags específicas do item.
     *
     * @param flags Conjunto de flags `ItemFlag` a serem removidas.
     * @return O `ItemBuilder` atualizado.
     */
    fun removeFlags(vararg flags: ItemFlag) = meta {
        it.removeItemFlags(*flags)
    }

    /**
     * Remove todas as flags do item.
     *
     * @return O `ItemBuilder` atualizado.
     */
    fun removeFlags() = removeFlags(*ItemFlag.values())

    /**
     * Constrói e retorna o item configurado.
     *
     * @return O `ItemStack` final.
     */
    fun build(): ItemStack = item
}
