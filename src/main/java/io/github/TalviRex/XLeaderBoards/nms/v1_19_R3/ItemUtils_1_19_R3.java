/*
 * ItemUtils for the 1.19 R3 server version. The constructors pass straight to the base class.
 * unbreakable and hideAttributes change the inherited itemMeta, while customModelData and value
 * leave the item unchanged. Every method returns this, so calls can be chained.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_19_R3;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemUtils_1_19_R3 extends ItemUtils {

    public ItemUtils_1_19_R3(Material mat, int amount) {
        super(mat, amount);
    }

    public ItemUtils_1_19_R3(Material mat) {
        super(mat);
    }

    public ItemUtils_1_19_R3(ItemStack itemStack) {
        super(itemStack);
    }

    @Override
    public ItemUtils customModelData(int customModelData) {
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
        // Adds every ItemFlag the running server's enum defines, which hides all tooltip sections
        // those flags cover.
        for (ItemFlag itemFlag : ItemFlag.values()) {
            itemMeta.addItemFlags(itemFlag);
        }
        return this;
    }

}
