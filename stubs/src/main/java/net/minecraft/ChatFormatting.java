package net.minecraft;

/** Stand-in for Minecraft's ChatFormatting: the text colours the mod uses. */
public enum ChatFormatting { WHITE, GRAY, AQUA, YELLOW, RED }
