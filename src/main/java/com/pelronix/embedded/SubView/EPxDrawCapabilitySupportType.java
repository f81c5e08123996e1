package com.pelronix.embedded.SubView;

// Capabilities the engine may ask for; this canvas supports none of them (PxCanvas.CheckSupportCapability).
public enum EPxDrawCapabilitySupportType {
}
