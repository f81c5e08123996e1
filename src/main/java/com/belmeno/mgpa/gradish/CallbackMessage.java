/*
 * Immutable message for the game's callback: the key's enum name and its JSON text.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.CallbackKey;

/**
 * A message for the game's callback: what it is about, and its JSON.
 */
public class CallbackMessage {
    public final CallbackKey key;
    public final String json;

    public CallbackMessage(CallbackKey key, String json) {
        this.key = key;
        this.json = json;
    }
}
