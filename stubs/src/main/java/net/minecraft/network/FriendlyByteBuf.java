/* Stand-in for Minecraft 1.20.1's FriendlyByteBuf: a growing byte buffer with big-endian numbers and varints. */
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void put(byte[] data) {
        if (writerIndex + data.length > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + data.length));
        }
        System.arraycopy(data, 0, bytes, writerIndex, data.length);
        writerIndex += data.length;
    }

    private ByteBuffer take(int length) {
        if (readerIndex + length > writerIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, readerIndex, length);
        readerIndex += length;
        return buffer;
    }

    public FriendlyByteBuf writeByte(int value) { put(new byte[] {(byte) value}); return this; }
    public byte readByte() { return take(1).get(); }
    public FriendlyByteBuf writeDouble(double value) { put(ByteBuffer.allocate(8).putDouble(value).array()); return this; }
    public double readDouble() { return take(8).getDouble(); }
    public FriendlyByteBuf writeFloat(float value) { put(ByteBuffer.allocate(4).putFloat(value).array()); return this; }
    public float readFloat() { return take(4).getFloat(); }

    /** writeVarInt: seven bits a byte, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte current;
        do {
            current = readByte();
            value |= (current & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((current & 0x80) != 0);
        return value;
    }

    public int readableBytes() { return writerIndex - readerIndex; }
}
