package net.neoforged.api.distmarker;

/** Stand-in for NeoForge's Dist: the side the game runs as. */
public enum Dist { CLIENT, DEDICATED_SERVER }
