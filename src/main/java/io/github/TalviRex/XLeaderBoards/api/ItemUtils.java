/*
 * Holds an item stack and the meta read from it, for subclasses to change through setters that
 * each return an ItemUtils so calls can be chained. The Material constructors build a new stack
 * and pass it to the ItemStack constructor.
 */
package io.github.TalviRex.XLeaderBoards.api;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item builder. Each server revision has its own subclass, handed out by NMS.getItemUtils.
 */
public abstract class ItemUtils {

    public ItemStack item;
    public ItemMeta itemMeta;

    public ItemUtils(Material material, int amount) {
        this(new ItemStack(material, amount));
    }

    public ItemUtils(Material material) {
        // With no amount given, the stack holds one item.
        this(material, 1);
    }

    public ItemUtils(ItemStack item) {
        this.item = item;
        // The meta is read once here; later setters work on this field rather than reading it
        // again.
        this.itemMeta = item.getItemMeta();
    }

    public abstract ItemUtils customModelData(int customModelData);

    public abstract ItemUtils value(String value);

    public abstract ItemUtils unbreakable(boolean unbreakable);

    public abstract ItemUtils hideAttributes();
}
