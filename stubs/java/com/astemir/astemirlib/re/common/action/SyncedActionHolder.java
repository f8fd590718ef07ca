/* Stand-in for AstemirLib's SyncedActionHolder: an entity whose actions are synced to clients. */
package com.astemir.astemirlib.re.common.action;

public interface SyncedActionHolder {

    /** The state of the holder's action of that type, or null when it has none. */
    ActionState getActionByType(String type);
}
