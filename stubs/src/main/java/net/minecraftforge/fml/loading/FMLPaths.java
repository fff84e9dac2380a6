/* Stand-in for Forge's FMLPaths: the config folder, run/config under the working folder unless the host sets another. */
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("run", "config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path.toAbsolutePath();
    }

    public void set(Path path) {
        this.path = path;
    }
}
