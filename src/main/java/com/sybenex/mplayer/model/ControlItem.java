/*
 * Stores one on-screen control's placement and settings in Realm. Each record is keyed by user and
 * game code and holds a tag, an x/y position, an order value, an active flag, a display name, a
 * key code and a resource name. Every public getter and setter goes through a realmGet$/realmSet$
 * method from the proxy interface. Those methods read and write the plain fields here, and a Realm
 * proxy subclass can supply its own storage behind the same calls.
 */
package com.sybenex.mplayer.model;

import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmObject;
import io.realm.com_sybenex_mplayer_model_ControlItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.jetbrains.annotations.NotNull;

public class ControlItem extends RealmObject implements com_sybenex_mplayer_model_ControlItemRealmProxyInterface {
    /**
     * No default is set, so id stays 0 until setId is called.
     */
    private int id;
    @NotNull
    private String userId;
    @NotNull
    private String gameCode;
    @NotNull
    private String tag;
    private float posX;
    private float posY;
    private long order;
    /**
     * The constructor sets this to true; the field declaration itself gives no default.
     */
    private boolean isActive;
    @NotNull
    private String displayName;
    @NotNull
    private String keyCode;
    @NotNull
    private String resourceName;

    /**
     * The Realm object context must be injected before the realmSet$ calls below, so that a proxy
     * accepts the writes.
     */
    public ControlItem() {
        // A Realm proxy needs its object context before the defaults are written
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The defaults go through realmSet$ rather than direct field writes, so a proxy records
        // them as well. Every String field starts as "" so its @NotNull getter never returns null;
        // the numbers start at 0.
        realmSet$userId("");
        realmSet$gameCode("");
        realmSet$tag("");
        realmSet$isActive(true);
        realmSet$displayName("");
        realmSet$keyCode("");
        realmSet$resourceName("");
    }

    public int getId() {
        return this.realmGet$id();
    }

    public void setId(int id) {
        this.realmSet$id(id);
    }

    @NotNull
    public String getUserId() {
        return this.realmGet$userId();
    }

    public void setUserId(@NotNull String userId) {
        this.realmSet$userId(userId);
    }

    @NotNull
    public String getGameCode() {
        return this.realmGet$gameCode();
    }

    public void setGameCode(@NotNull String gameCode) {
        this.realmSet$gameCode(gameCode);
    }

    @NotNull
    public String getTag() {
        return this.realmGet$tag();
    }

    public void setTag(@NotNull String tag) {
        this.realmSet$tag(tag);
    }

    public float getPosX() {
        return this.realmGet$posX();
    }

    public void setPosX(float posX) {
        this.realmSet$posX(posX);
    }

    public float getPosY() {
        return this.realmGet$posY();
    }

    public void setPosY(float posY) {
        this.realmSet$posY(posY);
    }

    public long getOrder() {
        return this.realmGet$order();
    }

    public void setOrder(long order) {
        this.realmSet$order(order);
    }

    public boolean isActive() {
        return this.realmGet$isActive();
    }

    public void setActive(boolean active) {
        this.realmSet$isActive(active);
    }

    @NotNull
    public String getDisplayName() {
        return this.realmGet$displayName();
    }

    /**
     * Unlike setUserId, setGameCode and setTag, this setter throws immediately on null before
     * storing anything. setKeyCode and setResourceName behave the same way.
     */
    public void setDisplayName(@NotNull String displayName) {
        Intrinsics.checkParameterIsNotNull(displayName, "<set-?>");
        realmSet$displayName(displayName);
    }

    @NotNull
    public String getKeyCode() {
        return this.realmGet$keyCode();
    }

    public void setKeyCode(@NotNull String keyCode) {
        Intrinsics.checkParameterIsNotNull(keyCode, "<set-?>");
        realmSet$keyCode(keyCode);
    }

    @NotNull
    public String getResourceName() {
        return this.realmGet$resourceName();
    }

    public void setResourceName(@NotNull String resourceName) {
        Intrinsics.checkParameterIsNotNull(resourceName, "<set-?>");
        realmSet$resourceName(resourceName);
    }

    @Override
    @NotNull
    public String toString() {
        // Reads every value through the public getters, so a proxy reports its stored values
        // rather than this class's raw fields.
        return "ControlItem(id=" + this.getId() + ", userId='" + this.getUserId() + "', gameCode='" + this.getGameCode() + "', tag='" + this.getTag() + "', posX=" + this.getPosX() + ", posY=" + this.getPosY() + ", order=" + this.getOrder() + ", isActive=" + this.isActive() + ", displayName='" + this.getDisplayName() + "', keyCode='" + this.getKeyCode() + "', resourceName='" + this.getResourceName() + "')";
    }

    /**
     * These realmGet$ methods read the fields directly and implement the proxy interface.
     */
    public int realmGet$id() {
        return this.id;
    }

    public String realmGet$userId() {
        return this.userId;
    }

    public String realmGet$gameCode() {
        return this.gameCode;
    }

    public String realmGet$tag() {
        return this.tag;
    }

    public float realmGet$posX() {
        return this.posX;
    }

    public float realmGet$posY() {
        return this.posY;
    }

    public long realmGet$order() {
        return this.order;
    }

    public boolean realmGet$isActive() {
        return this.isActive;
    }

    public String realmGet$displayName() {
        return this.displayName;
    }

    public String realmGet$keyCode() {
        return this.keyCode;
    }

    public String realmGet$resourceName() {
        return this.resourceName;
    }

    /**
     * These realmSet$ methods write the fields directly and do no null checks, unlike some of the
     * public setters.
     */
    public void realmSet$id(int id) {
        this.id = id;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public void realmSet$gameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    public void realmSet$posX(float posX) {
        this.posX = posX;
    }

    public void realmSet$posY(float posY) {
        this.posY = posY;
    }

    public void realmSet$order(long order) {
        this.order = order;
    }

    public void realmSet$isActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    public void realmSet$keyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public void realmSet$resourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
