package org.sylevan;

@SuppressWarnings("unused")
public interface AddIceObserver {
    /**
     * Called when the ICE candidates have been added.
     */
    void onAddSuccess();

    /**
     * Called when the ICE candidates have failed to add.
     */
    void onAddFailure(String error);
}
