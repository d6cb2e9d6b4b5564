package com.fenletec.vpn.View.AnimateText;

/**
 * Public holder pairing a character with two int indices, fromIndex and moveIndex.
 */
public class CharacterDiffResult {
    public int fromIndex;
    public int moveIndex;
    public char c;
}
