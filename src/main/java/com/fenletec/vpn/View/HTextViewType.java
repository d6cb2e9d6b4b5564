package com.fenletec.vpn.View;

/**
 * Enumerates nine named style constants, from SCALE through RAINBOW, for the view package.
 */
public enum HTextViewType {
    SCALE, EVAPORATE, FALL, PIXELATE, ANVIL, SPARKLE, LINE, TYPER, RAINBOW
}
