// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer, written for this project.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
