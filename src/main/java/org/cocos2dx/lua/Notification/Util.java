package org.cocos2dx.lua.Notification;

/**
 * Base of the game's helper classes (StorageUtil extends it).
 */
public class Util {
}
