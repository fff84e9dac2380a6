/*
 * Registers TimberTalesConfigScreen as this mod's configuration screen with the ModMenu API.
 */
package com.velverex.timbertales.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class TimberTalesModMenu implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return TimberTalesConfigScreen::new;
	}
}
