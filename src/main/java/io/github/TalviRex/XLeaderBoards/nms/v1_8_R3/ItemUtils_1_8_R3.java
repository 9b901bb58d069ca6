/*
 * Builder steps for items on the 1.8 server line: each method edits the inherited itemMeta and
 * returns this for chaining. Unbreakable is set through the Spigot extension reached by
 * itemMeta.spigot(), and hideAttributes adds every item flag.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_8_R3;

import io.github.TalviRex.XLeaderBoards.api.ItemUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemUtils_1_8_R3 extends ItemUtils {

    public ItemUtils_1_8_R3(Material material, int amount) {
        super(material, amount);
    }

    public ItemUtils_1_8_R3(Material material) {
        super(material);
    }

    public ItemUtils_1_8_R3(ItemStack item) {
        super(item);
    }

    @Override
    public ItemUtils customModelData(int customModelData) {
        // Returns this without touching the item, so a chain that sets custom model data still
        // compiles and runs on this version.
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
        itemMeta.spigot().setUnbreakable(unbreakable);
        return this;
    }

    @Override
    public ItemUtils hideAttributes() {
        // Loops over ItemFlag.values() from the running server, so every flag its enum defines is
        // added.
        for (ItemFlag itemFlag : ItemFlag.values()) {
            itemMeta.addItemFlags(itemFlag);
        }
        return this;
    }

}
