package com.quanevo.bfg.placeholder.billing;

/**
 * Base of the objects that follow the game activity; Billing is one.
 */
public abstract class ActivityObserver {
}
