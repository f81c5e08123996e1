/*
 * Holds one scene's type and id, fixed at construction. It also holds mode and state values that
 * callers set and read later; both start at 0 until set.
 */
package com.belmeno.mgpa.gradish;

public class SceneRecord {
    ProbeConfig.ProbeFileInfo sceneType;
    String sceneId;
    int mode;
    int state;
    public SceneRecord(ProbeConfig.ProbeFileInfo sceneType, String sceneId) {
        this.sceneType = sceneType;
        this.sceneId = sceneId;
    }


    public String getSceneId() {
        return sceneId;
    }

    public ProbeConfig.ProbeFileInfo getSceneType() {
        return this.sceneType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMode() {
        return mode;
    }

    public int getState() {
        return state;
    }
}
