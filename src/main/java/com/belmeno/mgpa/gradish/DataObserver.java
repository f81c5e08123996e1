/*
 * Listener that CallbackDispatcher calls for every game datum. onMapData gets the raw map the game
 * passed.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;

/**
 * Receives the game's data: key-value pairs, float arrays (frame data) and whole maps.
 */
public interface DataObserver {
    void onKeyValueData(int key, String value);

    void onFloatData(int key, float[] data);

    void onMapData(HashMap data);
}
