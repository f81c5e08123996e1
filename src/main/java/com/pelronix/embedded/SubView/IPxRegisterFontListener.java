package com.pelronix.embedded.SubView;

// The engine's call data handed along with RegisterFont.
public interface IPxRegisterFontListener {
}
