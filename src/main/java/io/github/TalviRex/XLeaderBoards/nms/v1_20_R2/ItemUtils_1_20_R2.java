/*
 * Item builder for this server version that fills in the meta edits the shared ItemUtils base
 * leaves to each version. The constructors go straight to the base, and each setter edits the
 * inherited itemMeta and returns this, so calls chain on one wrapper.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_20_R2;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("unused")
public class ItemUtils_1_20_R2 extends ItemUtils {
    public ItemUtils_1_20_R2(Material material, int amount) {
        super(material, amount);
    }

    public ItemUtils_1_20_R2(Material material) {
        super(material);
    }

    public ItemUtils_1_20_R2(ItemStack item) {
        super(item);
    }

    @Override
    public ItemUtils customModelData(int customModelData) {
        itemMeta.setCustomModelData(customModelData);
        return this;
    }

    @Override
    public ItemUtils value(String value) {
        // The value is not applied on this version; the item stays unchanged.
        return this;
    }

    @Override
    public ItemUtils unbreakable(boolean unbreakable) {
        itemMeta.setUnbreakable(unbreakable);
        return this;
    }

    @Override
    public ItemUtils hideAttributes() {
        // Adds every ItemFlag the server defines, not only the attribute flag, so enchantments and
        // other flagged tooltip lines are hidden as well.
        for (ItemFlag itemFlag : ItemFlag.values()) {
            itemMeta.addItemFlags(itemFlag);
        }
        return this;
    }
}
