/*
 * Stand-in for the Bukkit API's ItemMeta, with the 1.8 spigot() view for unbreakable.
 */
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;

/**
 * A concrete class with a public constructor here, while Bukkit's ItemMeta is an interface whose
 * objects come from an item stack or the item factory.
 */
public class ItemMeta implements Cloneable {

    private Integer customModelData;
    private boolean unbreakable;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(java.util.Arrays.asList(itemFlags));
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void setUnbreakable(boolean value) {
            unbreakable = value;
        }
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.customModelData = customModelData;
        copy.unbreakable = unbreakable;
        copy.flags = EnumSet.copyOf(flags);
        return copy;
    }
}
