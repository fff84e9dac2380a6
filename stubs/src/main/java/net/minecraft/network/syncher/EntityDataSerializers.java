/* Stand-in for Minecraft 1.20.1's EntityDataSerializers: the serializers the mod names. */
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
