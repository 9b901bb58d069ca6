/*
 * Item builder for this version whose setters write straight to the itemMeta API and return this
 * for chaining. Custom model data and unbreakable are set on the meta, while value is accepted and
 * ignored.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_16_R5;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemUtils_1_16_R5 extends ItemUtils {

    public ItemUtils_1_16_R5(Material material, int amount) {
        super(material, amount);
    }

    public ItemUtils_1_16_R5(Material material) {
        super(material);
    }

    public ItemUtils_1_16_R5(ItemStack item) {
        super(item);
    }

    @Override
    public ItemUtils customModelData(int customModelData) {
        // The meta on this version has its own setter for the model number.
        this.itemMeta.setCustomModelData(customModelData);
        return this;
    }

    @Override
    public ItemUtils value(String value) {
        // The value is ignored; the chain goes on unchanged.
        return this;
    }

    @Override
    public ItemUtils unbreakable(boolean unbreakable) {
        // Uses the meta's own setter, with no spigot() view.
        this.itemMeta.setUnbreakable(unbreakable);
        return this;
    }

    @Override
    public ItemUtils hideAttributes() {
        // Adds every ItemFlag the server enum defines, hiding more than attributes.
        for (ItemFlag itemFlag : ItemFlag.values()) {
            this.itemMeta.addItemFlags(itemFlag);
        }
        return this;
    }
}
