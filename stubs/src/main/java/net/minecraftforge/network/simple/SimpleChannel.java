/* Stand-in for Forge's SimpleChannel: messages are encoded into a FriendlyByteBuf, decoded, and handed to the consumer of the
 * receiving player's client, whose local player the stand-in client places where that player stands. */
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /**
     * Delivers at once on the calling thread, with no connection, whereas Forge sends the packet
     * over the target's connection and handles it later on the receiving side.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        @SuppressWarnings("unchecked")
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.m_130130_(registered.index());
        registered.encoder().accept(message, buffer);
        if (registered.direction() == NetworkDirection.PLAY_TO_CLIENT && target.target() instanceof ServerPlayer player) {
            Minecraft.m_91087_().joinWorld(player, Minecraft.m_91087_().m_91091_());
        }
        // The registered direction is not checked against the receiving side, unlike Forge, which
        // drops a packet that arrives on the wrong side.
        receive(buffer, registered.direction());
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buffer, NetworkDirection direction) {
        Message<M> registered = (Message<M>) byIndex.get(buffer.m_130242_());
        M decoded = registered.decoder().apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(direction);
        // The consumer runs directly instead of being queued to the main thread, and packetHandled
        // is not set afterwards as Forge's consumerMainThread does.
        registered.consumer().accept(decoded, () -> context);
    }

    private record Message<M>(int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }

        public void add() {
            if (channel.byIndex.containsKey(index)) {
                throw new IllegalStateException("Message index " + index + " is taken on " + channel.name);
            }
            Message<M> message = new Message<>(index, direction, encoder, decoder, consumer);
            channel.messages.put(type, message);
            channel.byIndex.put(index, message);
        }

    }

}
