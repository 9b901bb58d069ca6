/*
 * Version-specific ItemUtils subclass whose setters write custom model data, the unbreakable flag
 * and item flags straight onto the itemMeta inherited from ItemUtils, returning this so calls can
 * be chained. The three constructors only pass their arguments up to the base class.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_20_R4;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemUtils_1_20_R4 extends ItemUtils {

    public ItemUtils_1_20_R4(Material material, int amount) {
        super(material, amount);
    }

    public ItemUtils_1_20_R4(Material material) {
        super(material);
    }

    public ItemUtils_1_20_R4(ItemStack item) {
        super(item);
    }

    @Override
    public ItemUtils customModelData(int customModelData) {
        this.itemMeta.setCustomModelData(customModelData);
        return this;
    }

    @Override
    public ItemUtils value(String value) {
        return this;
    }

    @Override
    public ItemUtils unbreakable(boolean unbreakable) {
        this.itemMeta.setUnbreakable(unbreakable);
        return this;
    }

    @Override
    public ItemUtils hideAttributes() {
        // Adds each constant of the ItemFlag enum, not just attributes, so every tooltip section
        // this server's ItemFlag enum defines is hidden.
        for (ItemFlag itemFlag : ItemFlag.values()) {
            this.itemMeta.addItemFlags(itemFlag);
        }
        return this;
    }


}
