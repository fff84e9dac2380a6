/* Stand-in for Dynamic Trees' Family: a kind of tree with its branch blocks (plain and stripped), leaves, primitive log, texture paths and species. */
package com.dtteam.dynamictrees.tree.family;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.dtteam.dynamictrees.tree.species.Species;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Family {
    private final Block primitiveLog;
    private final List<BranchBlock> validBranches;
    private final DynamicLeavesBlock leaves;
    private final Species commonSpecies;
    private final Map<String, ResourceLocation> texturePaths;

    /**
     * The host's part (the mod registering a family): registers dynamictrees:NAME_branch,
     * dynamictrees:stripped_NAME_branch and dynamictrees:NAME_leaves; branches are as hard as
     * branchHardness and otherwise like the primitive log.
     */
    public Family(String name, Block primitiveLog, float branchHardness) {
        this.primitiveLog = primitiveLog;
        this.validBranches = List.of(
                register(name + "_branch", new BranchBlock(BlockBehaviour.Properties.m_60926_(primitiveLog).m_60978_(branchHardness), this, false)),
                register("stripped_" + name + "_branch", new BranchBlock(BlockBehaviour.Properties.m_60926_(primitiveLog).m_60978_(branchHardness), this, true)));
        this.leaves = register(name + "_leaves", new DynamicLeavesBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60918_(SoundType.GRASS)));
        this.commonSpecies = new Species(this);
        ResourceLocation log = BuiltInRegistries.f_256975_.m_7981_(primitiveLog);
        String texture = "block/" + log.m_135815_();
        this.texturePaths = Map.of(
                "branch", new ResourceLocation(log.m_135827_(), texture),
                "branch_top", new ResourceLocation(log.m_135827_(), texture + "_top"),
                "stripped_branch", new ResourceLocation(log.m_135827_(), "block/stripped_" + log.m_135815_()),
                "stripped_branch_top", new ResourceLocation(log.m_135827_(), "block/stripped_" + log.m_135815_() + "_top"));
    }

    private static <T extends Block> T register(String path, T block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("dynamictrees", path), block);
    }

    public Block getPrimitiveLog() {
        return primitiveLog;
    }

    public BranchBlock getBranch() {
        return validBranches.get(0);
    }

    public Optional<BranchBlock> getStrippedBranch() {
        return Optional.of(validBranches.get(1));
    }

    /** The branch block's cell in a NetVolumeNode.Volume; -1 for a branch of another family. */
    public int getBranchBlockIndex(BranchBlock branch) {
        return validBranches.indexOf(branch);
    }

    public BranchBlock getValidBranch(int index) {
        return validBranches.get(index);
    }

    public DynamicLeavesBlock getLeaves() {
        return leaves;
    }

    public Species getCommonSpecies() {
        return commonSpecies;
    }

    /** Textures by key (branch, branch_top, stripped_branch, stripped_branch_top), those of the primitive log. */
    public Optional<ResourceLocation> getTexturePath(String key) {
        return Optional.ofNullable(texturePaths.get(key));
    }
}
