/*
 * Builds a settings screen with a title, a description block and three buttons. Each button flips
 * or advances a TimberTalesConfig value, saves it at once and relabels itself. Labels are rebuilt
 * from the stored config every time, so a button's text follows the value it controls. The bottom
 * button calls m_7379_, which saves again and shows the parent screen given to the constructor.
 */
package com.velverex.timbertales.client;

import com.velverex.timbertales.TimberTalesConfig;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class TimberTalesConfigScreen extends Screen {
    /**
     * This screen is shown again when m_7379_ runs.
     */
    private final Screen parent;

    public TimberTalesConfigScreen(Screen parent) {
        super(Component.m_237115_("config.timber_tales.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;

        // The title widget spans 200 pixels at centerX - 100, which is the same box used by every
        // button.
        this.m_142416_(new StringWidget(centerX - 100, 28, 200, 20, this.f_96539_, this.f_96547_));

        // The button positions sit 26 pixels apart relative to half of f_96544_ (-36, -10, +16),
        // leaving a 6-pixel gap between 20-pixel buttons. For example, f_96544_ 240 places them at
        // y 84, 110 and 136.
        this.m_142416_(Button.m_253074_(cutStyleLabel(), button -> {
            // The style moves to whatever next() returns; the label is then rebuilt from the newly
            // saved style.
            TimberTalesConfig.setCutStyle(TimberTalesConfig.cutStyle().next());
            TimberTalesConfig.save();
            button.m_93666_(cutStyleLabel());
        }).m_252987_(centerX - 100, this.f_96544_ / 2 - 36, 200, 20).m_253136_());

        this.m_142416_(new MultiLineTextWidget(
            centerX - 150,
            58,
            Component.m_237115_("config.timber_tales.cut_particles.description"),
            this.f_96547_
        ).m_269098_(300).m_269484_(true));

        this.m_142416_(Button.m_253074_(cutParticleLabel(), button -> {
            // The toggle reads the current boolean and stores its negation, so each click flips it
            // once.
            TimberTalesConfig.ENABLE_CUT_PARTICLES.set(!TimberTalesConfig.ENABLE_CUT_PARTICLES.getAsBoolean());
            TimberTalesConfig.save();
            button.m_93666_(cutParticleLabel());
        }).m_252987_(centerX - 100, this.f_96544_ / 2 - 10, 200, 20).m_253136_());

        Button directionButton = Button.m_253074_(fallDirectionLabel(), button -> {
            TimberTalesConfig.FALL_TOWARD_CUT.set(!TimberTalesConfig.FALL_TOWARD_CUT.getAsBoolean());
            TimberTalesConfig.save();
            button.m_93666_(fallDirectionLabel());
        }).m_252987_(centerX - 100, this.f_96544_ / 2 + 16, 200, 20).m_253136_();
        // Only editable outside a world or on an integrated server
        directionButton.f_93623_ = this.f_96541_ == null || this.f_96541_.f_91073_ == null || this.f_96541_.m_91091_();
        directionButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("config.timber_tales.fall_toward_cut.description")));
        this.m_142416_(directionButton);

        // This button sits 38 pixels above the bottom edge, whatever the screen height.
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> this.m_7379_())
            .m_252987_(centerX - 100, this.f_96544_ - 38, 200, 20)
            .m_253136_());
    }

    private Component cutParticleLabel() {
        return CommonComponents.m_130663_(
            Component.m_237115_("config.timber_tales.cut_particles"),
            TimberTalesConfig.ENABLE_CUT_PARTICLES.getAsBoolean()
        );
    }

    /**
     * The translation key ends with the style's m_7912_() string, so every style value needs a
     * matching "config.timber_tales.cut_style." key.
     */
    private Component cutStyleLabel() {
        return Component.m_237115_("config.timber_tales.cut_style")
            .m_130946_(": ")
            .m_7220_(Component.m_237115_("config.timber_tales.cut_style." + TimberTalesConfig.cutStyle().m_7912_()));
    }

    private Component fallDirectionLabel() {
        return CommonComponents.m_130663_(
            Component.m_237115_("config.timber_tales.fall_toward_cut"),
            TimberTalesConfig.FALL_TOWARD_CUT.getAsBoolean()
        );
    }

    @Override
    public void m_7379_() {
        // Saves on every close, even if nothing changed. It switches screens only when f_96541_ is
        // non-null.
        TimberTalesConfig.save();
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }
}
