package net.minecraft.client.gui.screens;

/** Stand-in for Minecraft's Screen; nothing is rendered. */
public class Screen {}
