/* Stand-in for Minecraft 1.20.1's DimensionDataStorage: a level's saved data by name; save() writes each dirty entry over what was saved before, and a storage built from that tag loads entries through their load functions when they are first asked for. */
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final CompoundTag saved;

    public DimensionDataStorage() {
        this(new CompoundTag());
    }

    public DimensionDataStorage(CompoundTag saved) {
        this.saved = saved.m_6426_();
    }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> saved.m_128441_(key) ? load.apply(saved.m_128469_(key)) : create.get());
    }

    /** What the game keeps on disk: each entry marked dirty is written again under its name; the others stay as saved before. */
    public CompoundTag save() {
        cache.forEach((name, data) -> {
            if (data.m_77764_()) {
                saved.m_128365_(name, data.m_7176_(new CompoundTag()));
                data.m_77760_(false);
            }
        });
        return saved.m_6426_();
    }
}
