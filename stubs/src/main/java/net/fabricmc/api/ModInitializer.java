// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer, written for this project.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
