/*
 * Item builder for the v1_21_R4 package. It inherits construction from ItemUtils and overrides
 * setters that write custom model data, unbreakability and item flags onto the inherited itemMeta.
 * Each setter returns this so calls can be chained.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_21_R4;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemUtils_1_21_R4 extends ItemUtils {

    public ItemUtils_1_21_R4(final Material material, final int amount) {
        super(material, amount);
    }

    public ItemUtils_1_21_R4(final Material material) {
        super(material);
    }

    public ItemUtils_1_21_R4(final ItemStack item) {
        super(item);
    }

    @Override
    public ItemUtils customModelData(final int customModelData) {
        itemMeta.setCustomModelData(customModelData);
        return this;
    }

    @Override
    public ItemUtils value(final String value) {
        return this;
    }

    @Override
    public ItemUtils unbreakable(final boolean unbreakable) {
        itemMeta.setUnbreakable(unbreakable);
        return this;
    }

    @Override
    public ItemUtils hideAttributes() {
        // Adds every ItemFlag constant the running server defines, so the item hides all tooltip
        // sections those flags cover, not only attributes.
        for (final ItemFlag itemFlag : ItemFlag.values()) {
            itemMeta.addItemFlags(itemFlag);
        }
        return this;
    }

}
