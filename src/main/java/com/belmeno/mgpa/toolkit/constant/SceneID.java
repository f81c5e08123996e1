/*
 * Scene identifiers kept as strings, since game data values travel as strings.
 */
package com.belmeno.mgpa.toolkit.constant;

/**
 * Scene values sent under KogKey.SCENE.
 */
public enum SceneID {
    START("0"),
    MAIN_UI("1"),
    SCENE_LOAD("2");

    private final String sceneID;

    SceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    public String getSceneID() {
        return sceneID;
    }
}
