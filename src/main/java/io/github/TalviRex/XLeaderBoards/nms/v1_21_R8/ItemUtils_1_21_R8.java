/*
 * Builder steps for items on this server line: each method changes the itemMeta inherited from
 * ItemUtils and returns this, so calls can be chained. Custom model data and unbreakable use the
 * ItemMeta setters directly, and hideAttributes adds every item flag.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_21_R8;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemUtils_1_21_R8 extends ItemUtils {

    public ItemUtils_1_21_R8(Material material, int amount) {
        super(material, amount);
    }

    public ItemUtils_1_21_R8(Material material) {
        super(material);
    }

    public ItemUtils_1_21_R8(ItemStack item) {
        super(item);
    }

    @Override
    public ItemUtils customModelData(int customModelData) {
        itemMeta.setCustomModelData(customModelData);
        return this;
    }

    @Override
    public ItemUtils value(String value) {
        return this;
    }

    /*
     * @param unbreakable if the item is unable to break
     * @return ItemUtils class
     */
    @Override
    public ItemUtils unbreakable(boolean unbreakable) {
        itemMeta.setUnbreakable(unbreakable);
        return this;
    }

    @Override
    public ItemUtils hideAttributes() {
        // Loops over ItemFlag.values() from the running server, so a flag that the server's enum
        // defines is hidden without a code change.
        for (ItemFlag itemFlag : ItemFlag.values()) {
            itemMeta.addItemFlags(itemFlag);
        }
        return this;
    }

}
