/* Stand-in for Minecraft 1.20.1's CommonComponents: the shared "Done" label and the "name: ON/OFF" option label. */
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component f_130655_ = Component.m_237113_("Done");

    private CommonComponents() {
    }

    /** optionStatus */
    public static MutableComponent m_130663_(Component option, boolean value) {
        return option.m_6881_().m_130946_(": " + (value ? "ON" : "OFF"));
    }
}
