/*
 * Version-specific ItemUtils that writes each setting onto the inherited itemMeta and returns this
 * so calls can be chained. value ignores its argument and changes nothing. hideAttributes adds
 * every ItemFlag the running server defines, not only the attribute flag.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_21;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemUtils_1_21 extends ItemUtils {

    public ItemUtils_1_21(Material material, int amount) {
        super(material, amount);
    }

    public ItemUtils_1_21(Material material) {
        super(material);
    }

    public ItemUtils_1_21(ItemStack item) {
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

    @Override
    public ItemUtils unbreakable(boolean unbreakable) {
        itemMeta.setUnbreakable(unbreakable);
        return this;
    }

    @Override
    public ItemUtils hideAttributes() {
        // ItemFlag.values() is read at runtime, so the set of flags added follows whatever enum
        // constants the server has.
        for (ItemFlag itemFlag : ItemFlag.values()) {
            itemMeta.addItemFlags(itemFlag);
        }
        return this;
    }

}
