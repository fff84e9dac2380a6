/* Stand-in for Dynamic Trees' Species: a family's kind of tree, turning the volume of felled branches into wood drops. */
package com.dtteam.dynamictrees.tree.species;

import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.family.Family;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Species {
    /** One log's worth of wood: a full block of 16 x 16 x 16 voxels. */
    private static final int VOXELS_PER_LOG = 4096;

    private final Family family;

    public Species(Family family) {
        this.family = family;
    }

    /** Whole primitive logs for each cell of the volume, from the branch block of that cell; a part log drops nothing. */
    public List<ItemStack> getBranchesDrops(Level level, NetVolumeNode.Volume volume, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        for (int index = 0; index < volume.size(); index++) {
            int logs = (int) (volume.get(index) / VOXELS_PER_LOG);
            for (; logs > 0; logs -= 64) {
                drops.add(new ItemStack(family.getValidBranch(index).getPrimitiveLog().orElseThrow(), Math.min(64, logs)));
            }
        }
        return drops;
    }
}
