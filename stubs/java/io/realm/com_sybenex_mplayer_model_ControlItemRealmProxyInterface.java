// Stands in for the interface that Realm Java's annotation processor generates for
// com.sybenex.mplayer.model.ControlItem (under this name since Realm 5): one accessor pair per
// stored field, which the generated proxy class overrides.
package io.realm;

public interface com_sybenex_mplayer_model_ControlItemRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int id);
    String realmGet$userId();
    void realmSet$userId(String userId);
    String realmGet$gameCode();
    void realmSet$gameCode(String gameCode);
    String realmGet$tag();
    void realmSet$tag(String tag);
    float realmGet$posX();
    void realmSet$posX(float posX);
    float realmGet$posY();
    void realmSet$posY(float posY);
    long realmGet$order();
    void realmSet$order(long order);
    boolean realmGet$isActive();
    void realmSet$isActive(boolean isActive);
    String realmGet$displayName();
    void realmSet$displayName(String displayName);
    String realmGet$keyCode();
    void realmSet$keyCode(String keyCode);
    String realmGet$resourceName();
    void realmSet$resourceName(String resourceName);
}
