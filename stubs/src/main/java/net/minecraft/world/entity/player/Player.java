/* Stand-in for Minecraft 1.20.1's Player: abilities, an inventory, and the messages shown to it (action-bar ones flagged). */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    public final List<Message> messages = new ArrayList<>();

    protected Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
    }

    /**
     * Fixed at standing height; in Minecraft it drops when the player crouches, swims or sleeps.
     */
    @Override
    public float eyeHeight() { return 1.62F; }
    /** getAbilities */
    public Abilities m_150110_() { return abilities; }
    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(new Message(message, actionBar));
    }

    public record Message(Component text, boolean actionBar) {
    }
}
