// Stand-in for the Paper API (not served here): a kind of potion effect.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType DAMAGE_RESISTANCE = new PotionEffectType("DAMAGE_RESISTANCE");

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    public String getName() { return name; }
}
