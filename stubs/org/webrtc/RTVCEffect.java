/*
 * Stand-in for the voice-changer effect of the vendor's modified WebRTC build (in no public build):
 * the effect kinds and their integer codes; an unknown code means no effect.
 */
package org.webrtc;

public class RTVCEffect {
    public enum Type {
        NONE, ROBOT, ECHO, HIGH_PITCH, LOW_PITCH;

        public static Type fromInteger(int value) {
            return value > 0 && value < values().length ? values()[value] : NONE;
        }

        public int toInteger() {
            return ordinal();
        }
    }
}
