/*
 * Item builder for this server version whose setters change the shared itemMeta and return this
 * for chaining. Custom model data and value are accepted but change nothing.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_12_R2;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemUtils_1_12_R2 extends ItemUtils {

    public ItemUtils_1_12_R2(Material material, int amount) {
        super(material, amount);
    }

    public ItemUtils_1_12_R2(Material material) {
        super(material);
    }

    public ItemUtils_1_12_R2(ItemStack item) {
        super(item);
    }

    @Override
    public ItemUtils customModelData(int customModelData) {
        // The number is dropped on this version and the chain continues.
        return this;
    }

    @Override
    public ItemUtils value(String value) {
        // The value is ignored and this is returned.
        return this;
    }

    @Override
    public ItemUtils unbreakable(boolean unbreakable) {
        // The flag is set through the meta's spigot() view.
        this.itemMeta.spigot().setUnbreakable(unbreakable);
        return this;
    }

    @Override
    public ItemUtils hideAttributes() {
        // Adds every flag the running server's ItemFlag enum has, not only attribute hiding.
        for (ItemFlag itemFlag : ItemFlag.values()) {
            this.itemMeta.addItemFlags(itemFlag);
        }
        return this;
    }
}
